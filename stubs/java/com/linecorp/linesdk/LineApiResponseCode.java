// Stand-in for the LINE SDK (not served by any registry): only what LineSdkManager calls.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, INTERNAL_ERROR
}
