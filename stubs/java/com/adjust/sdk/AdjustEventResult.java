// Stand-in for the Adjust SDK's tracking result (see Adjust.java).
package com.adjust.sdk;

public class AdjustEventResult {
    public final String eventToken;
    public final String message;

    AdjustEventResult(String eventToken, String message) {
        this.eventToken = eventToken;
        this.message = message;
    }
}
