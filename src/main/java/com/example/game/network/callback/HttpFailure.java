package com.example.game.network.callback;

/**
 * A failed answer: the wrapper's code and msg (or the HTTP status), or the data exception text.
 */
public class HttpFailure {
    private final int code;
    private final String msg;

    public HttpFailure(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return code + ":" + msg;
    }
}
