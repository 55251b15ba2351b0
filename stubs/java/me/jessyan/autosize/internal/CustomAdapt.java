// Replacement for AndroidAutoSize (me.jessyan.autosize), which no registry serves: a screen that names its own design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    /** True: the design size is a width; false: a height. */
    boolean isBaseOnWidth();

    /** The design size in dp along the side isBaseOnWidth names. */
    float getSizeInDp();
}
