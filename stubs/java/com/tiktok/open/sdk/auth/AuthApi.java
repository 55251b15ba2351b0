// Stand-in for the TikTok OpenSDK (not served by any registry). Authorizing is the TikTok app's
// screen, which this host hasn't got: authorize() sends the request out as an intent, and whoever
// plays TikTok answers by opening the redirect URI with "code" and "scopes", or "error" and
// "error_description", as TikTok does.
package com.tiktok.open.sdk.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class AuthApi {
    public static final String ACTION_AUTHORIZE = "com.tiktok.open.sdk.auth.AUTHORIZE";
    private final Activity activity;

    public enum AuthMethod {
        TikTokApp
    }

    public AuthApi(Activity activity) {
        this.activity = activity;
    }

    /** False when nothing on the device takes the request. */
    public boolean authorize(AuthRequest request, AuthMethod method) {
        try {
            activity.startActivity(new Intent(ACTION_AUTHORIZE)
                    .putExtra("client_key", request.clientKey)
                    .putExtra("scope", request.scope)
                    .putExtra("redirect_uri", request.redirectUri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** The answer carried by the redirect, or null when the intent is not that redirect. */
    public AuthResponse getAuthResponseFromIntent(Intent intent, String redirectUrl) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || !uri.toString().startsWith(redirectUrl)) {
            return null;
        }
        String code = uri.getQueryParameter("code");
        String scopes = uri.getQueryParameter("scopes");
        String error = uri.getQueryParameter("error");
        return new AuthResponse(code == null ? "" : code, scopes == null ? "" : scopes, error == null ? 0 : -1, null,
                error, uri.getQueryParameter("error_description"));
    }
}
