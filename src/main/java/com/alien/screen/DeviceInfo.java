/*
 * Keeps one shared copy of the screen's width and height in pixels and its density, copied from an
 * activity's display metrics by init; until init runs, all three read 0.
 */
package com.alien.screen;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕信息
 */
public final class DeviceInfo {

    private static final DeviceInfo instance = new DeviceInfo();

    public int screenWidth;
    public int screenHeight;
    public float density;

    public static DeviceInfo getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }
}
