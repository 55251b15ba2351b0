// Replacement for XPopup (com.lxj.xpopup): the helper the popups' callers use.
package com.lxj.xpopup.util;

import android.content.res.Resources;
import android.view.Window;
import android.view.WindowInsets;

public class XPopupUtils {

    /** The status bar's height over the window: from its insets once laid out, else the system's size. */
    public static int getStatusBarHeight(Window window) {
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        if (insets != null) return insets.getStableInsetTop();
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
