// Stand-in for the Adjust SDK's config (see Adjust.java).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";
    public final String appToken;
    public final String environment;
    public LogLevel logLevel = LogLevel.INFO;
    public boolean costDataInAttribution;
    OnTracked succeededListener;
    OnTracked failedListener;

    /**
     * This stub ignores the context and allowSuppressLogLevel, which the real Adjust config keeps.
     */
    public AdjustConfig(Context context, String appToken, String environment, boolean allowSuppressLogLevel) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void enableCostDataInAttribution() {
        costDataInAttribution = true;
    }

    public void setOnEventTrackingSucceededListener(OnTracked listener) {
        succeededListener = listener;
    }

    public void setOnEventTrackingFailedListener(OnTracked listener) {
        failedListener = listener;
    }

    public interface OnTracked {
        void onTracked(AdjustEventResult result);
    }
}
