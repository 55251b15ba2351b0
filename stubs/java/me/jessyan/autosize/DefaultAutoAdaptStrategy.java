// Replacement for AndroidAutoSize (me.jessyan.autosize): adapts a screen to its own design size when it names one, else to the global one.
package me.jessyan.autosize;

import android.app.Activity;

import me.jessyan.autosize.internal.CustomAdapt;

public class DefaultAutoAdaptStrategy {
    public void applyAdapt(Object target, Activity activity) {
        if (target instanceof CustomAdapt) {
            CustomAdapt adapt = (CustomAdapt) target;
            AutoSizeCompat.autoConvertDensity(activity.getResources(), adapt.getSizeInDp(), adapt.isBaseOnWidth());
        } else {
            AutoSizeCompat.autoConvertDensityOfGlobal(activity.getResources());
        }
    }
}
