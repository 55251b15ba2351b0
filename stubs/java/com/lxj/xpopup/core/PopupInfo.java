// Replacement for XPopup (com.lxj.xpopup): the options XPopup.Builder sets on a popup.
package com.lxj.xpopup.core;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public boolean hasStatusBar = true;
    public boolean hasNavigationBar = true;
    /** The popup's window reaches under the status bar, so its shadow covers it too. */
    public boolean hasStatusBarShadow;
    public boolean hasShadowBg = true;
    public int shadowBgColor = 0x7F000000;
    public boolean hasBlurBg;
    /** Drops the inflated content on dismiss, so a later show creates it (and calls onCreate) again. */
    public boolean isDestroyOnDismiss;
    /** The popup's window resizes above the soft keyboard; false leaves it where it is. */
    public boolean moveUpToKeyboard = true;
    /** Focuses the first EditText of the popup and opens the keyboard once it shows. */
    public boolean autoOpenSoftInput;
    public int maxWidth;
    public int maxHeight;
    public PopupPosition popupPosition;
    public XPopupCallback callback;
}
