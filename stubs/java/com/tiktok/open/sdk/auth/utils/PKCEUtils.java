// Stand-in for the TikTok OpenSDK (not served by any registry): only what TiktokManager calls.
package com.tiktok.open.sdk.auth.utils;

import android.util.Base64;

import java.security.SecureRandom;

public final class PKCEUtils {
    private PKCEUtils() {
    }

    /** A PKCE code verifier: 43 URL-safe characters from 32 random bytes. */
    public static String generateCodeVerifier() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
