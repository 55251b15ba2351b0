package gameserver;

import java.util.Map;
import java.util.TreeMap;

/**
 * Checks the transform the client applies to every request's params (JueParamDecrypt: gameid,
 * device, time, and sign = MD5 of the sorted "name=value" pairs joined by "&" followed by the game
 * key) and leaves the plain params for the routes. Posts must be signed (except the TikTok
 * stand-in's own API); a page or file fetched without params passes.
 */
final class ParamsCheck {
    private ParamsCheck() {
    }

    static String check(GameServer.Request request) {
        String sign = request.params.remove("sign");
        if (sign == null) {
            return "POST".equals(request.method) && !request.path.startsWith("/tiktok/") ? "missing sign" : null;
        }
        Map<String, String> sorted = new TreeMap<>(request.params);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!NetCrypt.md5(text + NetCrypt.GAME_KEY).equals(sign)) {
            return "bad sign";
        }
        return NetCrypt.GAME_ID.equals(request.param("gameid")) ? null : "unknown game";
    }
}
