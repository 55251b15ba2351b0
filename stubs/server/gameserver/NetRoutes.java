package gameserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game API config the SDK fetches first (KKThreadProxy.getGameApi → GameApiModel): the
 * address later requests go to (this server's own, as the request reached it), the contacts and
 * the agreement text the login shows; then the game config (GameConfigBean).
 */
public final class NetRoutes {
    static final List<String> EMAIL = List.of("service@lk-game.example");
    static final List<String> LINE = List.of("lk_game_line");
    static final List<String> WECHAT = List.of("lk_game_wechat");
    static volatile String protocol = "欢迎来到游戏，请阅读并同意用户协议与隐私政策。";
    /** The game config (GameConfigBean): guest login offered (1) or not (0), and the texts the SDK shows. */
    public static volatile int isTourist = 1;
    static volatile String companyInformation = "LK Game Co., Ltd.";
    static volatile String gamePackageDes = "每日登录领取礼包";

    private NetRoutes() {
    }

    static void register() {
        GameServer.route("/gameApi", r -> {
            List<String> host = r.headers.get("Host");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("email", EMAIL);
            data.put("line", LINE);
            data.put("time", System.currentTimeMillis() / 1000);
            data.put("url", "http://" + (host == null ? "127.0.0.1" : host.get(0)));
            data.put("WeChat", WECHAT);
            data.put("protocol", protocol);
            return GameServer.Reply.ok(data);
        });
        GameServer.route("/gameConfig", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("gameBackground", "");
            data.put("companyInformation", companyInformation);
            data.put("gamePackageDes", gamePackageDes);
            data.put("isTourist", isTourist);
            data.put("isP", "0");
            return GameServer.Reply.ok(data);
        });
    }
}
