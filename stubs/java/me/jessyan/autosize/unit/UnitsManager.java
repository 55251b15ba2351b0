// Replacement for AndroidAutoSize (me.jessyan.autosize): which units the adaptation changes.
package me.jessyan.autosize.unit;

/**
 * Unlike the library's UnitsManager, this has no subunits (pt, in, mm) setting.
 */
public class UnitsManager {
    private boolean supportDP = true;
    private boolean supportSP = true;

    public boolean isSupportDP() { return supportDP; }

    public UnitsManager setSupportDP(boolean supportDP) {
        this.supportDP = supportDP;
        return this;
    }

    public boolean isSupportSP() { return supportSP; }

    public UnitsManager setSupportSP(boolean supportSP) {
        this.supportSP = supportSP;
        return this;
    }
}
