// Replacement for AndroidAutoSize (me.jessyan.autosize): told around each adaptation and on a configuration change.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Configuration;

public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);

    void onConfigurationChanged(Configuration newConfig);
}
