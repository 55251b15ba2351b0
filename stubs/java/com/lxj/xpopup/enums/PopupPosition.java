// Replacement for XPopup (com.lxj.xpopup): the side a drawer popup comes from (left when none is given).
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Right
}
