// Stand-in for Twitter Kit (not served by any registry): keeps the configuration it is started with.
package com.twitter.sdk.android.core;

public final class Twitter {
    static TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    public static TwitterAuthConfig getAuthConfig() {
        if (config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return config.authConfig;
    }
}
