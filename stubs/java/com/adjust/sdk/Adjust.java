// Stand-in for the Adjust SDK (not served by any registry): keeps the config and every tracked event,
// tells the config's listeners, and sends nothing anywhere.
package com.adjust.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Adjust {
    /** Every event trackEvent got while the SDK was started and enabled, in order. */
    public static final List<AdjustEvent> TRACKED = new CopyOnWriteArrayList<>();
    private static AdjustConfig config;
    private static boolean enabled;

    private Adjust() {
    }

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void enable() {
        enabled = true;
    }

    public static void isEnabled(Context context, OnIsEnabledListener listener) {
        listener.onIsEnabledRead(config != null && enabled);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null || !enabled) {
            return;
        }
        TRACKED.add(event);
        // Adjust refuses an event without a token.
        AdjustConfig.OnTracked listener = event.eventToken.isEmpty() ? config.failedListener : config.succeededListener;
        if (listener != null) {
            listener.onTracked(new AdjustEventResult(event.eventToken, event.eventToken.isEmpty() ? "Missing Event Token" : "Event tracked"));
        }
    }

    public interface OnIsEnabledListener {
        void onIsEnabledRead(boolean isEnabled);
    }
}
