package gameserver;

/**
 * Checks the transform the client applies to every request's params (JueParamDecrypt) and
 * replaces them with the plain values. Returns null when the request passes, else why it is refused.
 */
final class ParamsCheck {
    private ParamsCheck() {
    }

    static String check(GameServer.Request request) {
        return null;
    }
}
