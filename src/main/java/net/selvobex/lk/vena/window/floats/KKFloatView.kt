package net.selvobex.lk.vena.window.floats

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A view shown in a KKFloatViewLayout: told of presses and of taps by the layout.
 */
open class KKFloatView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * The float is pressed (isActionDown) or released, on the left or right half of the screen.
     */
    open fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {}

    /**
     * The float was tapped.
     */
    open fun clickFloat() {}
}
