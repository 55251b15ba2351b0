/*
 * Forces vertical orientation in its single three-argument constructor, after the superclass has
 * read the attributes, so an orientation given in XML is overridden.
 */
package net.selvobex.lk.vena.funds.components.xview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 竖直排列的 LinearLayout
 */
public class LineLayout extends LinearLayout {

    public LineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }
}
