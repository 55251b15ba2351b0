/*
 * Holds the host Activity and Context in static fields and passes each Activity lifecycle callback
 * on to every registered listener, in the order they were registered. The host calls setActivity
 * (and optionally setContext), then forwards its own callbacks to the matching static methods
 * here. The first onCreate also runs one-time setup of logging, channel, system and device
 * singletons before dispatching. Listeners are held in a copy-on-write list, so each dispatch loop
 * walks a snapshot taken when the loop starts.
 */
package com.caldario.and;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alien.screen.DeviceInfo;
import com.caldario.issue.WGChannelAgent;
import com.caldario.sys.WGLog;
import com.caldario.sys.WGSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * activity生命周期事件处理管理
 */
public final class ActManager {

    /**
     * Null until setActivity runs. It is read by getActivity, by the setup in onCreate and, as a
     * fallback, by getContext.
     */
    private static Activity activity;
    private static Context context;
    /**
     * Set to true only after every setup step in onCreate has returned. If one of them throws, it
     * stays false and the next onCreate retries the whole setup.
     */
    private static Boolean isInit = false;
    /**
     * Because each loop walks a snapshot, a listener may register or unregister during a callback
     * without breaking the loop; the change takes effect from the next dispatch. Duplicates are
     * kept, so a listener added twice gets every event twice, and remove drops one copy.
     */
    private static final List<ActListener> eventListeners = new CopyOnWriteArrayList<ActListener>();

    /**
     * Precondition: setContext or setActivity has been called. With neither, activity is null and
     * getBaseContext throws NullPointerException.
     */
    public static Context getContext() {
        if (context != null) {
            return context;
        } else {
            return activity.getBaseContext();
        }
    }

    /**
     * 注册监听器
     *
     * @param listener 监听器
     */
    public static void registerListener(final DefaultActListener listener) {
        eventListeners.add(listener);
    }

    /**
     * 反注册监听器
     *
     * @param listener 监听器
     */
    public static void unregisterListener(ActListener listener) {
        eventListeners.remove(listener);
    }


    public static void  onCreate(Bundle savedInstance){
        if(!isInit){
            WGLog.initLogLevel();
            WGChannelAgent.getInstance();
            WGSystem.getInstance();
            // Reads the stored activity, so setActivity must run before the first onCreate or init
            // receives null.
            DeviceInfo.getInstance().init(ActManager.getActivity());
            // The registered callback ignores every code and message it is given.
            InternetState.setListener(new InternetStateReceiverListener() {
                @Override
                public void onComplete(int code, String message) {
                }
            });
            isInit = true;
        }
        // Dispatch runs on every onCreate, not only the first, and always after setup has
        // finished.
        for (final ActListener listener : eventListeners) {
            listener.onCreate(savedInstance);
        }
    }

    public static void onResume() {
        for (final ActListener listener : eventListeners) {
            listener.onResume();
        }
    }

    public static void onPause() {
        for (final ActListener listener : eventListeners) {
            listener.onPause();
        }
    }

    public static void onStop() {
        for (final ActListener listener : eventListeners) {
            listener.onStop();
        }
    }

    public static void onStart() {
        for (final ActListener listener : eventListeners) {
            listener.onStart();
        }
    }

    public static void onRestart() {
        for (final ActListener listener : eventListeners) {
            listener.onRestart();
        }
    }

    public static void onDestroy() {
        for (final ActListener listener : eventListeners) {
            listener.onDestroy();
        }
    }

    public static void onNewIntent(Intent intent) {
        for (final ActListener listener : eventListeners) {
            listener.onNewIntent(intent);
        }
    }

    public static void onActivityResult(int requestCode,int resultCode, Intent data) {
        for (final ActListener listener : eventListeners) {
            listener.onActivityResult(requestCode,resultCode,data);
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        for (final ActListener listener : eventListeners) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    public static void onSaveInstanceState(Bundle outState) {
        for (final ActListener listener : eventListeners) {
            listener.onSaveInstanceState(outState);
        }
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        for (final ActListener listener : eventListeners) {
            listener.onRestoreInstanceState(savedInstanceState);
        }
    }

    public static void onBackPressed() {
        for (final ActListener listener : eventListeners) {
            listener.onBackPressed();
        }
    }

    /**
     * Each listener is called even after an earlier one returns true, and the results are ORed.
     * Example: listeners returning false, true, false all run, and the result is true. With no
     * listeners the result is false.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        for (final ActListener listener : eventListeners) {
            if (listener.onKeyDown(keyCode, event)){
                processed = true;
            }
        }
        return processed;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (final ActListener listener : eventListeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        for (final ActListener listener : eventListeners) {
            listener.onWindowFocusChanged(hasFocus);
        }
    }
    public static Activity getActivity() {
        return activity;
    }

    /**
     * Only replaces the reference; onDestroy does not clear it.
     */
    public static void setActivity(Activity activity) {
        ActManager.activity = activity;
    }

    public static void setContext(Context context) {
        ActManager.context = context;
    }
}
