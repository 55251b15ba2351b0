// Replacement for AndroidAutoSize (me.jessyan.autosize): sets a Resources' density so the design size fills the screen.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {
    private AutoSizeCompat() {}

    /** Adapts to the global design size (AutoSizeConfig's base side). */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        autoConvertDensity(resources, config.isBaseOnWidth() ? config.getDesignWidthInDp() : config.getDesignHeightInDp(), config.isBaseOnWidth());
    }

    /** density = screen side in px / design side in dp, e.g. 2340 px over 780 dp gives 3. */
    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        int screen = isBaseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        if (sizeInDp <= 0 || screen <= 0) return;
        float density = screen / sizeInDp;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        if (config.getUnitsManager().isSupportDP()) {
            metrics.density = density;
            metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        }
        if (config.getUnitsManager().isSupportSP()) {
            metrics.scaledDensity = density * (config.isExcludeFontScale() ? 1 : resources.getConfiguration().fontScale);
        }
    }
}
