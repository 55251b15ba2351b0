// Stand-in for the LINE SDK (not served by any registry). The login screen is LINE's (the app or
// its web page); this host has neither, so whoever plays LINE answers the login intent with a
// result carrying "userId" and "displayName" (success), "error" (failure), or nothing (cancel).
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;

public final class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    static LineProfile current;

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(ACTION_LOGIN).putExtra("channelId", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String userId = intent == null ? null : intent.getStringExtra("userId");
        String error = intent == null ? null : intent.getStringExtra("error");
        if (userId != null) {
            current = new LineProfile(userId, intent.getStringExtra("displayName"));
            return new LineLoginResult(LineApiResponseCode.SUCCESS, current, "");
        }
        return new LineLoginResult(error == null ? LineApiResponseCode.CANCEL : LineApiResponseCode.INTERNAL_ERROR, null,
                error == null ? "" : error);
    }

    /** The profile of the last login, until logout. */
    public static LineProfile currentProfile() {
        return current;
    }

    public static void logout() {
        current = null;
    }
}
