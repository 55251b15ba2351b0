// Replacement for AndroidAutoSize (me.jessyan.autosize): starts adapting every activity (and its fragments) as it is created.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public final class AutoSize {
    private static boolean initialized;

    private AutoSize() {}

    /**
     * The library initializes other processes through a content provider; this just calls
     * checkAndInit in the current process.
     */
    public static void initCompatMultiProcess(Context context) {
        checkAndInit(context);
    }

    public static synchronized void checkAndInit(Context context) {
        if (initialized) return;
        initialized = true;
        Application app = (Application) context.getApplicationContext();
        AutoSizeConfig.getInstance().init(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                adapt(activity, activity);
                if (AutoSizeConfig.getInstance().isCustomFragment() && activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, Bundle savedInstanceState) {
                            adapt(f, activity);
                        }
                    }, true);
                }
            }

            @Override public void onActivityStarted(@NonNull Activity activity) { adapt(activity, activity); }
            @Override public void onActivityResumed(@NonNull Activity activity) {}
            @Override public void onActivityPaused(@NonNull Activity activity) {}
            @Override public void onActivityStopped(@NonNull Activity activity) {}
            @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}
            @Override public void onActivityDestroyed(@NonNull Activity activity) {}
        });
        app.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
                onAdaptListener listener = AutoSizeConfig.getInstance().getOnAdaptListener();
                if (listener != null) listener.onConfigurationChanged(newConfig);
            }

            @Override public void onLowMemory() {}
        });
    }

    private static void adapt(Object target, Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        onAdaptListener listener = config.getOnAdaptListener();
        if (listener != null) listener.onAdaptBefore(target, activity);
        config.getAutoAdaptStrategy().applyAdapt(target, activity);
        if (listener != null) listener.onAdaptAfter(target, activity);
    }
}
