/*
 * One callback that reports whether an operation succeeded, plus a message.
 */
package com.caldario.and;

public interface AndCallBack {
    void onCallback(boolean success, String message);
}
