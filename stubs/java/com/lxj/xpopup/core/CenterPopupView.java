// Replacement for XPopup (com.lxj.xpopup): a popup in the middle of the screen that fades in.
package com.lxj.xpopup.core;

import android.content.Context;

public abstract class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }
}
