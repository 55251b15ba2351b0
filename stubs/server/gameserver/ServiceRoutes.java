package gameserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Customer service: the contact channels, the FAQ, the user's work orders and their chat, and the
 * uploaded pictures and videos (kept, and served back under /imagesFile). A staff member answers
 * through /serviceWorkOrderReply, which no client posts to.
 */
final class ServiceRoutes {
    private static final String ORDERS = "serviceWorkOrders";
    private static final String CHATS = "serviceChats";
    private static final String FILES = "serviceFiles";
    private static final int PAGE = 10;
    /** The server's contact channels: id, name, what is copied. */
    private static final String[][] CHANNELS = {
            {"1", "在线客服", "7x24"}, {"2", "常见问题", ""}, {"3", "Line", "@lkservice"},
            {"4", "邮箱", "service@lk-game.com"}, {"5", "微信", "lkservice"}};
    /** The server's FAQ: id, title, description, answer (HTML). */
    private static final String[][] QUESTIONS = {
            {"1", "充值没有到账怎么办", "充值后未收到道具", "<p>请在用户中心提交工单，附上<b>订单号</b>和付款截图。</p>"},
            {"2", "如何绑定手机号", "账号安全", "<p>打开用户中心，点击<b>绑定手机</b>，输入验证码即可。</p>"},
            {"3", "忘记密码怎么办", "找回密码", "<p>在登录页点击<b>忘记密码</b>，通过手机验证码重置。</p>"},
            {"4", "如何联系客服", "在线客服", "<p>在客服中心选择<b>在线客服</b>，提交工单后即可对话。</p>"}};
    private static final String[] STATES = {"等待处理", "处理中", "已处理"};

    private ServiceRoutes() {
    }

    static void register() {
        GameServer.route("/serviceMainList", r -> user(r) == null ? expired() : channels(user(r), true));
        GameServer.route("/serviceMainListNew", r -> channels(null, false));
        GameServer.route("/serviceQuestionList", r -> {
            List<Object> list = new ArrayList<>();
            int from = (Math.max(intParam(r, "page", 1), 1) - 1) * PAGE;
            for (int i = from; i < QUESTIONS.length && i < from + PAGE; i++) {
                list.add(map("question_id", QUESTIONS[i][0], "title", QUESTIONS[i][1], "description", QUESTIONS[i][2]));
            }
            return GameServer.Reply.ok(map("list", list));
        });
        GameServer.route("/serviceQuestionSearch", r -> {
            String search = r.param("search") == null ? "" : r.param("search").trim();
            List<Object> list = new ArrayList<>();
            for (String[] q : QUESTIONS) {
                if (!search.isEmpty() && (q[1].contains(search) || q[2].contains(search))) {
                    list.add(map("question_id", q[0], "title", q[1]));
                }
            }
            return GameServer.Reply.ok(map("list", list));
        });
        GameServer.route("/serviceQuestionInfo", r -> {
            String[] q = question(r.param("question_id"));
            return q == null ? GameServer.Reply.fail(404, "问题不存在")
                    : GameServer.Reply.ok(map("info", map("question_id", q[0], "title", q[1], "content", q[3])));
        });
        GameServer.route("/serviceWorkOrderList", r -> {
            Map<String, Object> user = user(r);
            if (user == null) {
                return expired();
            }
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> order : Store.list(ORDERS)) {
                if (order.get("uid").equals(uid(user))) {
                    mine.add(0, order);
                }
            }
            int size = Math.max(intParam(r, "pagesize", PAGE), 1);
            int from = (Math.max(intParam(r, "page", 1), 1) - 1) * size;
            List<Object> list = new ArrayList<>();
            for (int i = from; i < mine.size() && i < from + size; i++) {
                Map<String, Object> o = mine.get(i);
                list.add(map("work_id", o.get("work_id").toString(), "description", o.get("content"),
                        "ordernum", o.get("ordernum"), "state", o.get("state"), "stateName", stateName(o),
                        "avatarImages", "", "date", o.get("date"), "noReadNum", String.valueOf(unread(o.get("work_id"))),
                        "isLast", i == mine.size() - 1));
            }
            return GameServer.Reply.ok(map("list", list));
        });
        GameServer.route("/serviceWorkOrderAdd", r -> {
            Map<String, Object> user = user(r);
            String content = r.param("content") == null ? "" : r.param("content").trim();
            if (user == null) {
                return expired();
            }
            if (content.isEmpty()) {
                return GameServer.Reply.fail(422, "请描述您遇到的问题");
            }
            List<String> media = new ArrayList<>();
            for (String name : (r.param("media") == null ? "" : r.param("media")).split(",")) {
                if (file(name.trim()) != null) {
                    media.add(name.trim());
                }
            }
            long id = Store.nextId();
            Store.list(ORDERS).add(map("work_id", id, "uid", uid(user), "content", content, "media", media, "state", "0",
                    "ordernum", "WO" + id, "date", now()));
            return GameServer.Reply.ok(map("info", map("work_id", id)));
        });
        GameServer.route("/serviceWorkOrderChatInfo", r -> {
            Map<String, Object> user = user(r);
            Map<String, Object> o = user == null ? null : order(r.param("work_id"), uid(user));
            if (o == null) {
                return user == null ? expired() : GameServer.Reply.fail(404, "工单不存在");
            }
            List<String> media = new ArrayList<>();
            for (Object name : (List<?>) o.get("media")) {
                media.add(url(r, name));
            }
            int before = 0;
            for (Map<String, Object> other : Store.list(ORDERS)) {
                if ("0".equals(other.get("state")) && (Long) other.get("work_id") < (Long) o.get("work_id")) {
                    before++;
                }
            }
            String state = (String) o.get("state");
            return GameServer.Reply.ok(map("info", map("work_id", o.get("work_id").toString(), "content", o.get("content"),
                    "media", media, "state", state, "stateName", stateName(o), "date", o.get("date"),
                    "queueContent", "0".equals(state) ? "您前面还有" + before + "人在排队，请耐心等待" : "", "loopTime", "2",
                    "isServering", "1".equals(state) ? 1 : 0, "isServered", "2".equals(state) ? 0 : 1)));
        });
        GameServer.route("/serviceWorkOrderChatState", r -> {
            Map<String, Object> user = user(r);
            Map<String, Object> o = user == null ? null : order(r.param("work_id"), uid(user));
            String state = r.param("state");
            if (o == null) {
                return user == null ? expired() : GameServer.Reply.fail(404, "工单不存在");
            }
            if (!"1".equals(state) && !"2".equals(state)) {
                return GameServer.Reply.fail(422, "状态错误");
            }
            o.put("state", state);
            return GameServer.Reply.ok(map("info", map("work_id", o.get("work_id").toString(), "state", state)));
        });
        GameServer.route("/serviceWorkOrderChatAdd", r -> {
            Map<String, Object> user = user(r);
            Map<String, Object> o = user == null ? null : order(r.param("work_id"), uid(user));
            String type = r.param("contenttype");
            String content = r.param("content") == null ? "" : r.param("content");
            if (o == null) {
                return user == null ? expired() : GameServer.Reply.fail(404, "工单不存在");
            }
            if ("2".equals(o.get("state"))) {
                return GameServer.Reply.fail(422, "工单已结束，请先继续服务");
            }
            if (!"0".equals(type) && !"1".equals(type) && !"2".equals(type) && !"4".equals(type)
                    || content.trim().isEmpty() || ("1".equals(type) || "2".equals(type)) && file(content) == null) {
                return GameServer.Reply.fail(422, "消息内容错误");
            }
            Map<String, Object> chat = chat(o, "1", type, content, "0");
            chat.put("userid", uid(user));
            return GameServer.Reply.ok(map("list", List.of(show(r, chat))));
        });
        GameServer.route("/serviceWorkOrderChatHistory", r -> chats(r, false));
        GameServer.route("/serviceWorkOrderChatLoop", r -> chats(r, true));
        GameServer.route("/serviceWorkOrderChatRead", r -> {
            Map<String, Object> user = user(r);
            Map<String, Object> o = user == null ? null : order(r.param("work_id"), uid(user));
            if (o == null) {
                return user == null ? expired() : GameServer.Reply.fail(404, "工单不存在");
            }
            List<String> ids = List.of((r.param("chat_id") == null ? "" : r.param("chat_id")).split(","));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> chat : Store.list(CHATS)) {
                if (chat.get("work_id").equals(o.get("work_id")) && ids.contains(chat.get("chat_id").toString())
                        && "1".equals(chat.get("isread"))) {
                    list.add(map("chat_id", chat.get("chat_id").toString(), "isreadContent", "已读"));
                }
            }
            return GameServer.Reply.ok(map("list", list));
        });
        GameServer.route("/serviceWorkOrderReply", r -> {
            Map<String, Object> o = order(r.param("work_id"), null);
            String type = r.param("contenttype") == null ? "0" : r.param("contenttype");
            String[] q = question(r.param("question_id"));
            if (o == null) {
                return GameServer.Reply.fail(404, "工单不存在");
            }
            if ("3".equals(type) ? q == null : r.param("content") == null || r.param("content").isEmpty()) {
                return GameServer.Reply.fail(422, "消息内容错误");
            }
            for (Map<String, Object> chat : Store.list(CHATS)) {
                if (chat.get("work_id").equals(o.get("work_id")) && "1".equals(chat.get("isuser"))) {
                    chat.put("isread", "1");
                }
            }
            if ("0".equals(o.get("state"))) {
                o.put("state", "1");
            }
            Map<String, Object> chat = chat(o, "0", type, "3".equals(type) ? q[1] : r.param("content"), "0");
            if (q != null) {
                chat.putAll(map("question_id", q[0], "title", q[1], "description", q[2]));
            }
            return GameServer.Reply.ok(map("list", List.of(show(r, chat))));
        });
        GameServer.route("/imagesUpload", r -> {
            if (r.files.isEmpty()) {
                return GameServer.Reply.fail(422, "请选择文件");
            }
            GameServer.Upload upload = r.files.values().iterator().next();
            int dot = upload.fileName.lastIndexOf('.');
            long id = Store.nextId();
            String name = id + (dot < 0 ? "" : upload.fileName.substring(dot).toLowerCase());
            Store.list(FILES).add(map("file_name", name, "bytes", upload.bytes));
            return GameServer.Reply.ok(map("info", map("file_id", String.valueOf(id), "file_name", name)));
        });
        GameServer.route("/imagesFile", r -> {
            Map<String, Object> f = file(r.param("name"));
            String name = f == null ? "" : (String) f.get("file_name");
            return f == null ? GameServer.Reply.status(404, "no such file")
                    : GameServer.Reply.file(name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png"
                    : name.endsWith(".gif") ? "image/gif" : "image/jpeg", (byte[]) f.get("bytes"));
        });
    }

    /** The chat of a work order: older than chat_id (history, 0 or none for the newest), or newer (loop). */
    private static GameServer.Reply chats(GameServer.Request r, boolean newer) {
        Map<String, Object> user = user(r);
        Map<String, Object> o = user == null ? null : order(r.param("work_id"), uid(user));
        if (o == null) {
            return user == null ? expired() : GameServer.Reply.fail(404, "工单不存在");
        }
        long from = longParam(r.param("chat_id"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> chat : Store.list(CHATS)) {
            long id = (Long) chat.get("chat_id");
            if (chat.get("work_id").equals(o.get("work_id")) && (newer ? id > from : from <= 0 || id < from)) {
                found.add(chat);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> chat : newer ? found : found.subList(Math.max(found.size() - PAGE, 0), found.size())) {
            list.add(show(r, chat));
            if ("0".equals(chat.get("isuser"))) {
                chat.put("isread", "1");
            }
        }
        return GameServer.Reply.ok(map("list", list));
    }

    private static GameServer.Reply channels(Map<String, Object> user, boolean online) {
        boolean unread = false;
        for (Map<String, Object> order : Store.list(ORDERS)) {
            unread |= user != null && order.get("uid").equals(uid(user)) && unread(order.get("work_id")) > 0;
        }
        List<Object> list = new ArrayList<>();
        for (String[] c : CHANNELS) {
            if (online || !"1".equals(c[0])) {
                list.add(map("id", c[0], "images", "", "name", c[1], "description", c[2],
                        "isMessage", "1".equals(c[0]) && unread ? "1" : "0"));
            }
        }
        return GameServer.Reply.ok(map("list", list, "banner", ""));
    }

    private static Map<String, Object> chat(Map<String, Object> order, String isUser, String type, String content, String read) {
        Map<String, Object> chat = map("chat_id", Store.nextId(), "work_id", order.get("work_id"), "userid", "0",
                "touid", "1".equals(isUser) ? "0" : order.get("uid"), "isuser", isUser, "contenttype", type,
                "content", content, "aname", "客服", "isread", read, "question_id", "0", "title", "", "description", "",
                "date", now());
        Store.list(CHATS).add(chat);
        return chat;
    }

    /** A chat message as the client reads it: pictures and videos as URLs this server serves. */
    private static Map<String, Object> show(GameServer.Request r, Map<String, Object> chat) {
        Map<String, Object> shown = new LinkedHashMap<>(chat);
        boolean media = "1".equals(chat.get("contenttype")) || "2".equals(chat.get("contenttype"));
        shown.put("chat_id", chat.get("chat_id").toString());
        shown.put("work_id", chat.get("work_id").toString());
        shown.put("content", media ? url(r, chat.get("content")) : chat.get("content"));
        shown.put("video", "2".equals(chat.get("contenttype")) ? url(r, chat.get("content")) : null);
        shown.put("isreadContent", "1".equals(chat.get("isread")) ? "已读" : "未读");
        shown.put("avatarImages", "");
        return shown;
    }

    private static long unread(Object workId) {
        return Store.list(CHATS).stream().filter(c -> c.get("work_id").equals(workId) && "0".equals(c.get("isuser"))
                && "0".equals(c.get("isread"))).count();
    }

    private static Map<String, Object> order(String workId, String uid) {
        for (Map<String, Object> order : Store.list(ORDERS)) {
            if (order.get("work_id").toString().equals(workId) && (uid == null || order.get("uid").equals(uid))) {
                return order;
            }
        }
        return null;
    }

    private static Map<String, Object> file(String name) {
        for (Map<String, Object> f : Store.list(FILES)) {
            if (f.get("file_name").equals(name)) {
                return f;
            }
        }
        return null;
    }

    private static String[] question(String id) {
        for (String[] q : QUESTIONS) {
            if (q[0].equals(id)) {
                return q;
            }
        }
        return null;
    }

    private static String url(GameServer.Request r, Object name) {
        List<String> host = r.headers.get("Host");
        return "http://" + (host == null ? "127.0.0.1" : host.get(0)) + "/imagesFile?name=" + name;
    }

    private static String stateName(Map<String, Object> order) {
        return STATES[Integer.parseInt((String) order.get("state"))];
    }

    private static Map<String, Object> user(GameServer.Request r) {
        return Store.userByToken(r.param("token"));
    }

    private static String uid(Map<String, Object> user) {
        return String.valueOf(user.get("uid"));
    }

    private static GameServer.Reply expired() {
        return GameServer.Reply.fail(400, "登录已过期，请重新登录");
    }

    private static int intParam(GameServer.Request r, String name, int fallback) {
        long value = longParam(r.param(name));
        return value <= 0 ? fallback : (int) value;
    }

    private static long longParam(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
