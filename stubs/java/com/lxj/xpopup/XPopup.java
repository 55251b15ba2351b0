// Replacement for XPopup (com.lxj.xpopup), which no registry serves: written from this project's callers.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class XPopup {

    /** Collects the options of one popup and hands them to it in asCustom. */
    public static class Builder {
        private final PopupInfo info = new PopupInfo();

        /**
         * The context goes unused in this stub; each popup view gets its own from its constructor.
         */
        public Builder(Context context) {
        }

        public Builder hasStatusBar(boolean b) {
            info.hasStatusBar = b;
            return this;
        }

        public Builder hasNavigationBar(boolean b) {
            info.hasNavigationBar = b;
            return this;
        }

        public Builder hasStatusBarShadow(boolean b) {
            info.hasStatusBarShadow = b;
            return this;
        }

        public Builder hasShadowBg(boolean b) {
            info.hasShadowBg = b;
            return this;
        }

        public Builder shadowBgColor(int color) {
            info.shadowBgColor = color;
            return this;
        }

        public Builder hasBlurBg(boolean b) {
            info.hasBlurBg = b;
            return this;
        }

        public Builder isDestroyOnDismiss(boolean b) {
            info.isDestroyOnDismiss = b;
            return this;
        }

        public Builder moveUpToKeyboard(boolean b) {
            info.moveUpToKeyboard = b;
            return this;
        }

        public Builder autoOpenSoftInput(boolean b) {
            info.autoOpenSoftInput = b;
            return this;
        }

        public Builder maxWidth(int px) {
            info.maxWidth = px;
            return this;
        }

        public Builder maxHeight(int px) {
            info.maxHeight = px;
            return this;
        }

        public Builder popupPosition(PopupPosition position) {
            info.popupPosition = position;
            return this;
        }

        public Builder setPopupCallback(XPopupCallback callback) {
            info.callback = callback;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = info;
            return popupView;
        }
    }
}
