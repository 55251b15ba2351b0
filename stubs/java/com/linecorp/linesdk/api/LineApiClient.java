// Stand-in for the LINE SDK (not served by any registry): logout forgets the last login.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.auth.LineLoginApi;

public class LineApiClient {
    LineApiClient() {
    }

    public void logout() {
        LineLoginApi.logout();
    }
}
