package net.selvobex.lk.vena.window.floats;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows views in floating windows (KKFloatViewLayout) over the top activity and closes them, and
 * keeps where the float was last dragged to.
 */
public class FloatViewHelper {
    public final Point mStartPoint = new Point();
    public boolean isStartPointChanged = false;
    private final Map<View, KKFloatViewLayout> mLayouts = new HashMap<>();

    public static FloatViewHelper getInstance() {
        return Holder.HOLDER;
    }

    /**
     * True when the view is shown, or will be once the top activity has a window.
     */
    public boolean createFloatView(View view, FrameLayout.LayoutParams params) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) return false;
        KKFloatViewLayout layout = new KKFloatViewLayout(activity);
        layout.addView(view, params);
        mLayouts.put(view, layout);
        return layout.show(activity, params);
    }

    /**
     * Closes the window the view is in; a null or unknown view is ignored.
     */
    public void closeFloatView(View view) {
        KKFloatViewLayout layout = mLayouts.remove(view);
        if (layout != null) layout.close();
    }

    private static final class Holder {
        private static final FloatViewHelper HOLDER = new FloatViewHelper();
    }
}
