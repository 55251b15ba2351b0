// Replacement for AndroidAutoSize (me.jessyan.autosize): the screen and design sizes the adaptation uses.
package me.jessyan.autosize;

import android.app.Application;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import me.jessyan.autosize.unit.UnitsManager;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private Application application;
    private final UnitsManager unitsManager = new UnitsManager();
    private DefaultAutoAdaptStrategy autoAdaptStrategy = new DefaultAutoAdaptStrategy();
    private onAdaptListener onAdaptListener;
    private boolean customFragment;
    private boolean excludeFontScale;
    private boolean baseOnWidth = true;
    private boolean vertical;
    private int screenWidth, screenHeight, designWidthInDp, designHeightInDp;

    private AutoSizeConfig() {}

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The library's init also reads the design sizes from manifest meta-data and registers
     * activity and configuration callbacks; this one only records the screen size and orientation,
     * so design sizes stay 0 until set.
     */
    void init(Application app) {
        application = app;
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        vertical = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Applies the sizes set since to the application's resources. */
    public AutoSizeConfig restart() {
        // The library's restart only re-registers its activity callbacks after a stop and fails
        // before init; this one applies the global density at once, and does nothing before init.
        if (application != null) AutoSizeCompat.autoConvertDensityOfGlobal(application.getResources());
        return this;
    }

    /** The screen side across: the shorter one while vertical, the longer one otherwise. */
    public int getScreenWidth() {
        return vertical ? Math.min(screenWidth, screenHeight) : Math.max(screenWidth, screenHeight);
    }

    public int getScreenHeight() {
        return vertical ? Math.max(screenWidth, screenHeight) : Math.min(screenWidth, screenHeight);
    }

    public AutoSizeConfig setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        return this;
    }

    public AutoSizeConfig setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        return this;
    }

    public AutoSizeConfig setVertical(boolean vertical) {
        this.vertical = vertical;
        return this;
    }

    public int getDesignWidthInDp() { return designWidthInDp; }

    public AutoSizeConfig setDesignWidthInDp(int designWidthInDp) {
        this.designWidthInDp = designWidthInDp;
        return this;
    }

    public int getDesignHeightInDp() { return designHeightInDp; }

    public AutoSizeConfig setDesignHeightInDp(int designHeightInDp) {
        this.designHeightInDp = designHeightInDp;
        return this;
    }

    public boolean isBaseOnWidth() { return baseOnWidth; }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        this.baseOnWidth = baseOnWidth;
        return this;
    }

    public boolean isExcludeFontScale() { return excludeFontScale; }

    public AutoSizeConfig setExcludeFontScale(boolean excludeFontScale) {
        this.excludeFontScale = excludeFontScale;
        return this;
    }

    public boolean isCustomFragment() { return customFragment; }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }

    public DefaultAutoAdaptStrategy getAutoAdaptStrategy() { return autoAdaptStrategy; }

    public AutoSizeConfig setAutoAdaptStrategy(DefaultAutoAdaptStrategy autoAdaptStrategy) {
        this.autoAdaptStrategy = autoAdaptStrategy;
        return this;
    }

    public onAdaptListener getOnAdaptListener() { return onAdaptListener; }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener onAdaptListener) {
        this.onAdaptListener = onAdaptListener;
        return this;
    }

    public UnitsManager getUnitsManager() { return unitsManager; }
}
