// Stand-in for the LINE SDK (not served by any registry): only what LineSdkManager calls.
package com.linecorp.linesdk;

public class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
