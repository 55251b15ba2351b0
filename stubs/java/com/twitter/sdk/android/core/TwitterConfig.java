// Stand-in for Twitter Kit (not served by any registry): only what SevenPlayTwitterManager calls.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    final TwitterAuthConfig authConfig;

    TwitterConfig(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public static class Builder {
        private TwitterAuthConfig authConfig;

        public Builder(Context context) {
        }

        /**
         * Ignored in this stub, like debug below; Twitter Kit applies both.
         */
        public Builder logger(DefaultLogger logger) {
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(authConfig);
        }
    }
}
