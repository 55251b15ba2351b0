// Stand-in for Twitter Kit (not served by any registry): only what SevenPlayTwitterManager calls.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
