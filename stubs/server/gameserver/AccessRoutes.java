package gameserver;

import gameserver.GameServer.Reply;
import gameserver.GameServer.Request;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Login and accounts: the terms pages, sign-up, password, SMS code, guest, saved-token and third-party logins, and a
 * stand-in of TikTok's open API (token, user info, revoke) under /tiktok. A user's fields are the ones
 * the client's AuthUser parses, plus "account", "password", "mobile", "sms_area", "guest_device" and "third"
 * (provider:id, one account per provider id), which stay on the server. SMS codes are kept in Store.list("sms"), never sent to the client.
 */
public final class AccessRoutes {
    /** The fields of a user that go to the client (AuthUser). */
    static final List<String> USER_FIELDS = List.of("token", "uid", "nick", "notice", "tips", "vip", "yz", "yztime",
            "edition", "version", "force", "download", "auth", "openpay", "info", "isreg");
    /** The newest app version, whether updating to it is forced, and where to get it. */
    public static volatile int version = 1;
    public static volatile int force = 0;
    public static volatile String download = "";
    public static volatile String edition = "1.0";
    static final String TIKTOK_CLIENT_KEY = "lk-tiktok-client-key";
    static final String TIKTOK_CLIENT_SECRET = "lk-tiktok-client-secret";
    static final long SMS_LIFE_MILLIS = 5 * 60_000;
    static final int SMS_WAIT_SECONDS = 60;

    private AccessRoutes() {
    }

    static void register() {
        GameServer.route("/register", AccessRoutes::register);
        GameServer.route("/login", r -> {
            Map<String, Object> user = find("account", r.param("user"));
            if (user == null || !String.valueOf(user.get("password")).equals(r.param("pass"))) {
                return Reply.fail(401, "账号或密码错误");
            }
            return login(r, user, 0);
        });
        GameServer.route("/sms", AccessRoutes::sms);
        GameServer.route("/mobile", r -> {
            String mobile = r.param("user");
            if (!takeCode(mobile, "login", r.param("code"))) {
                return Reply.fail(401, "验证码错误或已过期");
            }
            Map<String, Object> user = find("mobile", mobile);
            boolean created = user == null;
            if (created) {
                user = newUser(mobile);
                user.put("mobile", mobile);
                user.put("sms_area", area(r.param("sms_area")));
            }
            return login(r, user, created ? 1 : 0);
        });
        GameServer.route("/resets", r -> {
            String pass = r.param("pass");
            if (pass == null || pass.isEmpty()) {
                return Reply.fail(422, "密码不能为空");
            }
            Map<String, Object> user = find("mobile", r.param("user"));
            if (user == null || !takeCode(r.param("user"), "reset", r.param("code"))) {
                return Reply.fail(401, "验证码错误或已过期");
            }
            user.put("password", pass);
            return Reply.ok(null);
        });
        GameServer.route("/tourist", r -> {
            // One guest account per device.
            Map<String, Object> user = find("guest_device", r.param("device"));
            boolean created = user == null;
            if (created) {
                user = newUser("guest" + Store.nextId());
                user.put("guest_device", r.param("device"));
            }
            return login(r, user, created ? 1 : 0);
        });
        GameServer.route("/token", r -> {
            Map<String, Object> user = Store.userByToken(r.param("token"));
            if (user == null || !String.valueOf(user.get("uid")).equals(r.param("uid"))) {
                return Reply.fail(400, "登录已过期，请重新登录");
            }
            Store.tokens.remove(r.param("token"));
            return login(r, user, 0);
        });
        GameServer.route("/loginthird", r -> {
            String type = r.param("login_type");
            String openId = r.param("openid_login_type");
            if (type == null || type.isEmpty() || openId == null || openId.isEmpty()) {
                return Reply.fail(422, "授权信息不完整");
            }
            Map<String, Object> user = find("third", type + ":" + openId);
            boolean created = user == null;
            if (created) {
                String nick = r.param("nickname");
                user = newUser(nick == null || nick.isEmpty() ? type + Store.nextId() : nick);
                user.put("third", type + ":" + openId);
            }
            return login(r, user, created ? 1 : 0);
        });
        GameServer.route("/policy", r -> page("隐私政策 Privacy Policy", "我们只收集登录与支付所需的信息。We collect only what login and payment need."));
        GameServer.route("/service", r -> page("服务条款 Terms of Service", "使用本游戏即表示你同意这些条款。Playing the game means you accept these terms."));
        GameServer.route("/protocol", r -> page("用户注册协议 Registration Agreement", "注册账号即表示你同意本协议。Signing up means you accept this agreement."));
        GameServer.route("/tiktok/v2/oauth/token/", AccessRoutes::tiktokToken);
        GameServer.route("/tiktok/v2/user/info/", r -> {
            Map<String, Object> token = tiktokToken(r.headers.get("Authorization"));
            if (token == null) {
                return tiktok(401, Map.of("error", Map.of("code", "access_token_invalid", "message", "bad token")));
            }
            // TikTok's user info requires a fields query parameter and answers only the fields it
            // names; this ignores it and always answers open_id and display_name.
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("open_id", token.get("open_id"));
            user.put("display_name", token.get("display_name"));
            return tiktok(200, Map.of("data", Map.of("user", user), "error", Map.of("code", "ok", "message", "")));
        });
        GameServer.route("/tiktok/v2/oauth/revoke/", r -> {
            // TikTok's revoke also checks client_key; here only client_secret is compared.
            if (!TIKTOK_CLIENT_SECRET.equals(r.param("client_secret"))) {
                return tiktok(401, Map.of("error", "invalid_client"));
            }
            Store.list("tiktok_tokens").removeIf(t -> t.get("access_token").equals(r.param("token")));
            return tiktok(200, Map.of());
        });
    }

    private static Reply register(Request r) {
        String account = r.param("user");
        String pass = r.param("pass");
        if (account == null || account.isEmpty() || pass == null || pass.isEmpty()) {
            return Reply.fail(422, "账号和密码不能为空");
        }
        if (!pass.equals(r.param("verify"))) {
            return Reply.fail(422, "两次输入的密码不一致");
        }
        if (find("account", account) != null) {
            return Reply.fail(409, "账号已被注册");
        }
        Map<String, Object> user = newUser(account);
        user.put("account", account);
        user.put("password", pass);
        return login(r, user, 1);
    }

    /** Issues a code for the number ("user") and purpose ("type"); a test reads it from Store.list("sms"). */
    private static Reply sms(Request r) {
        String mobile = r.param("user");
        String type = r.param("type");
        if (mobile == null || mobile.isEmpty() || type == null || type.isEmpty()) {
            return Reply.fail(422, "请输入手机号");
        }
        if ("reset".equals(type) && find("mobile", mobile) == null) {
            return Reply.fail(404, "该手机号未注册");
        }
        Map<String, Object> sms = new LinkedHashMap<>();
        sms.put("mobile", mobile);
        sms.put("sms_area", area(r.param("sms_area")));
        sms.put("type", type);
        sms.put("code", String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000)));
        sms.put("expires", System.currentTimeMillis() + SMS_LIFE_MILLIS);
        Store.list("sms").removeIf(s -> s.get("mobile").equals(mobile) && s.get("type").equals(type));
        Store.list("sms").add(sms);
        return Reply.ok(Map.of("time", SMS_WAIT_SECONDS));
    }

    /** True when the code is the one last issued for the number and purpose and still fresh; it is used up. */
    static boolean takeCode(String mobile, String type, String code) {
        for (Map<String, Object> sms : Store.list("sms")) {
            if (sms.get("mobile").equals(mobile) && sms.get("type").equals(type) && sms.get("code").equals(code)
                    && (long) sms.get("expires") > System.currentTimeMillis()) {
                Store.list("sms").remove(sms);
                return true;
            }
        }
        return false;
    }

    private static String area(String smsArea) {
        return smsArea == null ? "" : smsArea.replace("+", "");
    }

    static Map<String, Object> find(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (Map<String, Object> user : Store.users.values()) {
            if (value.equals(user.get(field))) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, Object> newUser(String nick) {
        Map<String, Object> user = new LinkedHashMap<>();
        String uid = String.valueOf(Store.nextId());
        user.put("uid", uid);
        user.put("nick", nick);
        user.put("notice", "");
        user.put("tips", "");
        user.put("vip", 0);
        user.put("yz", 0);
        user.put("yztime", "");
        user.put("auth", 0);
        user.put("openpay", 1);
        Store.users.put(uid, user);
        return user;
    }

    /** A fresh token for the user, and the user as the client's AuthUser reads it. */
    private static Reply login(Request r, Map<String, Object> user, int isreg) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Store.tokens.put(token, (String) user.get("uid"));
        user.put("token", encryptToken(r, token));
        user.put("isreg", isreg);
        user.put("version", version);
        user.put("force", force);
        user.put("download", download);
        user.put("edition", edition);
        Map<String, Object> data = new LinkedHashMap<>();
        for (String field : USER_FIELDS) {
            data.put(field, user.get(field));
        }
        return Reply.ok(data);
    }

    /** The token as AuthUser.refreshToken decrypts it. */
    private static String encryptToken(Request r, String token) {
        return NetCrypt.token(r, token);
    }

    private static Reply tiktokToken(Request r) {
        String code = r.param("code");
        if (!TIKTOK_CLIENT_KEY.equals(r.param("client_key")) || !TIKTOK_CLIENT_SECRET.equals(r.param("client_secret"))) {
            return tiktok(401, Map.of("error", "invalid_client", "error_description", "client key or secret is wrong"));
        }
        // TikTok rejects a code it never issued or one already used; here any non-empty code
        // passes, and redirect_uri and code_verifier only have to be present.
        if (!"authorization_code".equals(r.param("grant_type")) || code == null || code.isEmpty()
                || r.param("redirect_uri") == null || r.param("code_verifier") == null) {
            return tiktok(400, Map.of("error", "invalid_grant", "error_description", "authorization code is invalid"));
        }
        // The stand-in's TikTok user is named by the code the TikTok app handed over.
        Map<String, Object> token = new LinkedHashMap<>();
        // TikTok's token answer also carries refresh_token and refresh_expires_in; this one has
        // only the access token's fields.
        token.put("access_token", "act." + UUID.randomUUID().toString().replace("-", ""));
        token.put("token_type", "Bearer");
        token.put("open_id", "tiktok-" + code);
        token.put("display_name", code);
        token.put("scope", "user.info.basic");
        token.put("expires_in", 86400);
        Store.list("tiktok_tokens").add(token);
        return tiktok(200, token);
    }

    private static Map<String, Object> tiktokToken(List<String> authorization) {
        String value = authorization == null || authorization.isEmpty() ? "" : authorization.get(0);
        for (Map<String, Object> token : Store.list("tiktok_tokens")) {
            // A stored token matches here for as long as the process runs, although it claims an
            // expires_in of 86400 seconds, after which TikTok refuses it.
            if (value.equals(token.get("token_type") + " " + token.get("access_token"))) {
                return token;
            }
        }
        return null;
    }

    private static Reply page(String title, String text) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text + "</p></body></html>");
    }

    /** TikTok's own answer shape (no game-server wrapper). */
    private static Reply tiktok(int status, Object body) {
        String json = GameServer.GSON.toJson(body);
        // A 200 answer goes out as text/html and any other status as text/plain, where TikTok
        // sends application/json for both.
        return status == 200 ? Reply.html(json) : Reply.status(status, json);
    }
}
