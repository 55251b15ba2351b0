// Replacement for XPopup (com.lxj.xpopup): a popup at the bottom of the screen that slides up.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

public abstract class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    int contentGravity() {
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    void place(View content, float f) {
        content.setTranslationY((1 - f) * content.getHeight());
    }
}
