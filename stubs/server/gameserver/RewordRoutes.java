package gameserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user centre: gift packs and the codes issued for them ("giftCodes"), top-up orders by
 * transfer ("transferOrders"), the profile, the account name, the password, third-party and mobile
 * binding, and the system messages ("sysMessages", written when the player does one of these).
 * Users are AccessRoutes' (login name "account", "password", "mobile", "third" = type:openid, one
 * third-party account per player); the bind code is one /sms issued with type "bind".
 */
final class RewordRoutes {
    private RewordRoutes() {
    }

    private static final int REFUSED = 401;
    private static final int PAGE_SIZE = 10;
    /** id, name, info, explain. */
    private static final String[][] GIFTS = {
            {"1", "Starter pack", "100 diamonds, 1000 gold", "Enter the code in Settings > Gift code in the game."},
            {"2", "VIP pack", "300 diamonds, 1 VIP card", "Enter the code in Settings > Gift code in the game."},
            {"3", "Weekly pack", "5 stamina potions", "One code a week; enter it in Settings > Gift code."},
    };
    /** id, type, path on this server. */
    private static final String[][] BANNERS = {{"1", "webview", "/bannerPage"}, {"2", "web", "/bannerPage"}};
    /** transfer_id, name, account, receiving, currency, USD per unit, isDefault. */
    private static final String[][] ACCOUNTS = {
            {"1", "Bank transfer", "6222 0210 0000 1234", "Caldario Games Ltd", "PHP", "0.018", "1"},
            {"2", "GCash", "0917 000 1234", "Caldario Games", "PHP", "0.018", "0"},
            {"3", "PayPal", "pay@caldario.example", "Caldario Games", "USD", "1", "0"},
    };
    /** payId, name, price in the account's currency (null for the custom amount). */
    private static final String[][] GOODS = {
            {"101", "60 diamonds", "55"}, {"102", "300 diamonds", "275"}, {"103", "980 diamonds", "880"},
            {"100", "Other amount", null},
    };
    /** id, name, login type (the name lower-cased, as the client sends it; none for the mobile). */
    private static final String[][] THIRD = {
            {"1", "Facebook", "facebook"}, {"2", "LINE", "line"}, {"3", "Google", "google"},
            {"4", "Mobile", null}, {"5", "Twitter", "twitter"},
    };

    static void register() {
        GameServer.route("/package", r -> withUser(r, user -> {
            List<Map<String, Object>> gift = new ArrayList<>();
            for (String[] g : GIFTS) {
                gift.add(map("id", g[0], "name", g[1], "info", g[2]));
            }
            return GameServer.Reply.ok(map("gift", gift, "user", map("yz", num(user.get("yz")), "vip", num(user.get("vip")))));
        }));
        GameServer.route("/packageGameBanner", r -> withUser(r, user -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] b : BANNERS) {
                list.add(map("id", Integer.parseInt(b[0]), "type", b[1], "url", host(r) + b[2], "images", "", "packageName", ""));
            }
            return GameServer.Reply.ok(map("list", list));
        }));
        GameServer.route("/bannerPage", r -> GameServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Event</title></head><body><h3 id=\"text\">Event " + esc(String.valueOf(r.param("id"))) + "</h3></body></html>"));
        GameServer.route("/gift", r -> withUser(r, user -> {
            String[] gift = row(GIFTS, r.param("id"));
            if (gift == null) {
                return GameServer.Reply.fail(REFUSED, "no such gift pack");
            }
            Map<String, Object> issued = null;
            for (Map<String, Object> c : Store.list("giftCodes")) {
                if (c.get("uid").equals(user.get("uid")) && c.get("gift").equals(gift[0])) {
                    issued = c;
                }
            }
            if (issued == null) {
                String code = Long.toString(Math.abs((user.get("uid") + "/" + gift[0] + "/" + Store.nextId()).hashCode()) * 7919L, 36).toUpperCase();
                issued = map("uid", user.get("uid"), "gift", gift[0], "code", code);
                Store.list("giftCodes").add(issued);
                message(user, "Gift code issued", "Your code for " + gift[1] + " is " + code + ".");
            }
            return GameServer.Reply.ok(map("content", gift[2], "explain", gift[3], "code", issued.get("code")));
        }));
        GameServer.route("/payMain", r -> withUser(r, user -> {
            List<Map<String, Object>> types = new ArrayList<>();
            for (String[] a : ACCOUNTS) {
                List<Map<String, Object>> goods = new ArrayList<>();
                for (String[] g : GOODS) {
                    goods.add(map("payId", g[0], "name", g[1], "money", g[2] == null ? "Enter amount" : g[2],
                            "usdMoney", g[2] == null ? "0" : usd(new BigDecimal(g[2]), a), "isCus", g[2] == null));
                }
                types.add(map("name", a[1], "account", a[2], "receiving", a[3], "remark", "Write your ID " + user.get("uid")
                        + " in the transfer note.", "currency", a[4], "transfer_id", a[0], "isDefault", a[6], "moneyList", goods));
            }
            return GameServer.Reply.ok(map("info", map("accountTypeList", types, "payDescriptionTitle", "How to top up",
                    "payDescription", "<p>Transfer the amount to the account shown, then attach the receipt and submit.</p>")));
        }));
        GameServer.route("/payRate", r -> withUser(r, user -> {
            String[] account = null;
            for (String[] a : ACCOUNTS) {
                if (a[4].equals(r.param("currency"))) {
                    account = a;
                }
            }
            BigDecimal money = amount(r.param("money"));
            if (account == null || money == null) {
                return GameServer.Reply.fail(REFUSED, account == null ? "unknown currency" : "invalid amount");
            }
            return GameServer.Reply.ok(map("info", map("usdMoney", usd(money, account), "currencyUsd", "USD")));
        }));
        GameServer.route("/payAddNew", r -> withUser(r, user -> {
            String[] account = row(ACCOUNTS, r.param("transfer_id"));
            String payId = r.param("pay_id") == null ? "" : r.param("pay_id");
            String pic = r.param("pic") == null ? "" : r.param("pic");
            if (account == null) {
                return GameServer.Reply.fail(REFUSED, "choose an account to transfer to");
            }
            if (pic.isEmpty()) {
                return GameServer.Reply.fail(REFUSED, "attach the transfer receipt");
            }
            BigDecimal total = BigDecimal.ZERO;
            List<String> goods = new ArrayList<>();
            for (String item : payId.split(",")) {
                String[] idCount = item.split(":");
                String[] good = row(GOODS, idCount[0]);
                int count = idCount.length > 1 ? parseInt(idCount[1]) : 1;
                if (good == null || count < 1) {
                    return GameServer.Reply.fail(REFUSED, "choose what to top up");
                }
                BigDecimal price = good[2] == null ? amount(r.param("money")) : new BigDecimal(good[2]);
                if (price == null) {
                    return GameServer.Reply.fail(REFUSED, "invalid amount");
                }
                total = total.add(price.multiply(BigDecimal.valueOf(count)));
                goods.add(good[1] + " x" + count);
            }
            Map<String, Object> order = map("order_id", String.valueOf(Store.nextId()), "uid", user.get("uid"),
                    "create_time", now(), "transfer_name", account[1], "goods", String.join(", ", goods),
                    "money", total.stripTrailingZeros().toPlainString() + " " + account[4], "pic", pic, "status", 0);
            Store.list("transferOrders").add(0, order);
            message(user, "Top-up order submitted", "Order " + order.get("order_id") + " (" + order.get("money") + ") is being checked.");
            return GameServer.Reply.ok(map("order_id", order.get("order_id")));
        }));
        GameServer.route("/transferPayList", r -> withUser(r, user -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> o : Store.list("transferOrders")) {
                if (o.get("uid").equals(user.get("uid"))) {
                    mine.add(o);
                }
            }
            return GameServer.Reply.ok(map("list", page(mine, r.param("page")), "submitName", "Apply for a top-up"));
        }));
        GameServer.route("/userMainCenter", r -> withUser(r, user -> {
            int unread = 0;
            for (Map<String, Object> m : Store.list("sysMessages")) {
                if (m.get("uid").equals(user.get("uid")) && !Boolean.TRUE.equals(m.get("read"))) {
                    unread++;
                }
            }
            String[][] tiles = {{"1", "Account name"}, {"2", "Password"}, {"3", "Binding"}, {"4", "My tickets"}, {"5", "Clear cache"}};
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] t : tiles) {
                list.add(map("id", t[0], "name", t[1], "images", "", "description", ""));
            }
            return GameServer.Reply.ok(map("userAvatarImages", "", "backgroundImages", "", "systemMessageImages", "",
                    "messageNum", unread, "money", user.getOrDefault("money", "0.00"), "currency", "USD",
                    "nick", user.get("nick"), "uid", user.get("uid"), "list", list));
        }));
        GameServer.route("/editPwdInfo", r -> withUser(r, user -> GameServer.Reply.ok(map("info",
                map("nick", user.getOrDefault("account", user.get("nick")), "issetPwd", hasPassword(user) ? "1" : "0")))));
        GameServer.route("/editAccount", r -> withUser(r, user -> {
            String nick = r.param("nick") == null ? "" : r.param("nick").trim();
            if (!hasPassword(user) || !user.get("password").equals(r.param("pwd"))) {
                return GameServer.Reply.fail(REFUSED, "wrong password");
            }
            if (nick.isEmpty()) {
                return GameServer.Reply.fail(REFUSED, "enter the new account name");
            }
            Map<String, Object> other = AccessRoutes.find("account", nick);
            if (other != null && other != user) {
                return GameServer.Reply.fail(REFUSED, "this account name is taken");
            }
            user.put("account", nick);
            user.put("nick", nick);
            message(user, "Account name changed", "Your account name is now " + nick + ".");
            return GameServer.Reply.ok(map("nick", nick));
        }));
        GameServer.route("/editPwd", r -> withUser(r, user -> {
            String pwd = r.param("new_pass") == null ? "" : r.param("new_pass");
            if (hasPassword(user) && !user.get("password").equals(r.param("old_pass"))) {
                return GameServer.Reply.fail(REFUSED, "wrong password");
            }
            if (pwd.isEmpty() || !pwd.equals(r.param("q_pass"))) {
                return GameServer.Reply.fail(REFUSED, pwd.isEmpty() ? "enter a new password" : "the passwords do not match");
            }
            user.put("password", pwd);
            user.putIfAbsent("account", user.get("nick"));
            Store.tokens.values().removeIf(uid -> uid.equals(user.get("uid")));
            message(user, "Password changed", "Log in again with your new password.");
            return GameServer.Reply.ok(null);
        }));
        GameServer.route("/accountList", r -> withUser(r, user -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] t : THIRD) {
                list.add(map("id", t[0], "name", t[1], "isLogin", bound(user, t[2]) ? "1" : "0"));
            }
            List<Map<String, Object>> questions = new ArrayList<>();
            questions.add(map("title", "Binding keeps your account safe when you change phones."));
            questions.add(map("title", "A bound account can be unbound here at any time."));
            return GameServer.Reply.ok(map("list", list, "questionList", questions));
        }));
        GameServer.route("/accountThird", r -> withUser(r, user -> {
            String type = null;
            for (String[] t : THIRD) {
                if (t[2] != null && t[2].equals(r.param("login_type"))) {
                    type = t[2];
                }
            }
            String openid = r.param("openid_login_type") == null ? "" : r.param("openid_login_type");
            if (type == null) {
                return GameServer.Reply.fail(REFUSED, "unknown sign-in type");
            }
            if ("unbind".equals(r.param("type"))) {
                if (!bound(user, type)) {
                    return GameServer.Reply.fail(REFUSED, "not bound");
                }
                user.remove("third");
            } else if (!"bind".equals(r.param("type")) || openid.isEmpty() || user.get("third") != null) {
                return GameServer.Reply.fail(REFUSED, user.get("third") != null ? "a third-party account is already bound" : "sign-in failed");
            } else if (AccessRoutes.find("third", type + ":" + openid) != null) {
                return GameServer.Reply.fail(REFUSED, "this account is bound to another player");
            } else {
                user.put("third", type + ":" + openid);
            }
            message(user, "Binding changed", r.param("login_type") + ": " + r.param("type"));
            return GameServer.Reply.ok(null);
        }));
        GameServer.route("/bind", r -> withUser(r, user -> {
            String mobile = r.param("user") == null ? "" : r.param("user");
            if (!AccessRoutes.takeCode(mobile, "bind", r.param("code"))) {
                return GameServer.Reply.fail(REFUSED, "wrong or expired code");
            }
            Map<String, Object> other = AccessRoutes.find("mobile", mobile);
            if (other != null && other != user) {
                return GameServer.Reply.fail(REFUSED, "this number is bound to another player");
            }
            user.put("mobile", mobile);
            message(user, "Mobile bound", "Your account is bound to " + mobile + ".");
            return GameServer.Reply.ok(null);
        }));
        GameServer.route("/systemMessageList", r -> withUser(r, user -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> m : Store.list("sysMessages")) {
                if (m.get("uid").equals(user.get("uid"))) {
                    m.put("read", true);
                    mine.add(map("avatarImages", "", "title", m.get("title"), "date", m.get("date"), "content", m.get("content")));
                }
            }
            return GameServer.Reply.ok(map("list", page(mine, r.param("page"))));
        }));
    }

    private interface UserRoute {
        GameServer.Reply handle(Map<String, Object> user) throws Exception;
    }

    /** Runs the route for the token's user; an unknown or expired token gets code 400. */
    private static GameServer.Reply withUser(GameServer.Request r, UserRoute route) throws Exception {
        Map<String, Object> user = Store.userByToken(r.param("token"));
        return user == null ? GameServer.Reply.fail(400, "token expired") : route.handle(user);
    }

    private static void message(Map<String, Object> user, String title, String content) {
        Store.list("sysMessages").add(0, map("uid", user.get("uid"), "title", title, "date", now(), "content", content, "read", false));
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> all, String page) {
        int from = Math.max(parseInt(page) - 1, 0) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
    }

    private static String[] row(String[][] table, String id) {
        for (String[] row : table) {
            if (row[0].equals(id)) {
                return row;
            }
        }
        return null;
    }

    private static boolean hasPassword(Map<String, Object> user) {
        return user.get("password") != null && !"".equals(user.get("password"));
    }

    /** Whether the login type (null: the mobile) is bound to the user. */
    private static boolean bound(Map<String, Object> user, String type) {
        return type == null ? user.get("mobile") != null : String.valueOf(user.get("third")).startsWith(type + ":");
    }

    private static String usd(BigDecimal money, String[] account) {
        return money.multiply(new BigDecimal(account[5])).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal amount(String money) {
        try {
            BigDecimal value = new BigDecimal(money);
            return value.signum() > 0 ? value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : parseInt(String.valueOf(o));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String host(GameServer.Request r) {
        List<String> host = r.headers.get("Host");
        return "http://" + (host == null ? "127.0.0.1" : host.get(0));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
