// Stand-in for Twitter Kit (not served by any registry): only what SevenPlayTwitterManager calls.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    final int level;

    public DefaultLogger(int level) {
        this.level = level;
    }
}
