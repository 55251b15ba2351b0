// Replacement for XPopup (com.lxj.xpopup): a full-height drawer that slides in from its side.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.lxj.xpopup.enums.PopupPosition;

public abstract class DrawerPopupView extends BasePopupView {

    public DrawerPopupView(Context context) {
        super(context);
    }

    private boolean right() {
        return popupInfo.popupPosition == PopupPosition.Right;
    }

    @Override
    int contentGravity() {
        return right() ? Gravity.END : Gravity.START;
    }

    @Override
    protected int getPopupHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * XPopup's drawer can be dragged shut; this one only slides with the animation.
     */
    @Override
    void place(View content, float f) {
        content.setTranslationX((1 - f) * (right() ? content.getWidth() : -content.getWidth()));
    }
}
