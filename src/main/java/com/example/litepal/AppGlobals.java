package com.example.litepal;

import android.app.Application;

/**
 * The application, set where the program starts the SDK.
 */
public final class AppGlobals {
    private static Application application;

    private AppGlobals() {
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }
}
