// Replacement for XPopup (com.lxj.xpopup): a callback to extend for only the methods needed.
package com.lxj.xpopup.interfaces;

public class SimpleCallback implements XPopupCallback {
}
