// Replacement for XPopup (com.lxj.xpopup): a popup's life-cycle callbacks, each with an empty default.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    /** After the first show inflated the content and ran the popup's onCreate. */
    default void onCreated(BasePopupView popupView) {
    }

    default void beforeShow(BasePopupView popupView) {
    }

    /** Once the entrance animation has ended. */
    default void onShow(BasePopupView popupView) {
    }

    default void beforeDismiss(BasePopupView popupView) {
    }

    /** Once the popup is gone. */
    default void onDismiss(BasePopupView popupView) {
    }

    /** Return true to keep the popup open on Back. */
    default boolean onBackPressed(BasePopupView popupView) {
        return false;
    }

    /** The soft keyboard's height over the popup, 0 once it closes. */
    default void onKeyBoardStateChanged(BasePopupView popupView, int height) {
    }
}
