/*
 * Panel container that starts hidden until its enter animation shows it; its fields link it to its
 * panel, its creator and the view beneath it.
 */
package net.selvobex.lk.vena.funds.components.abs_view_panel

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ViewPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    //跳转记载
    var mProxy: ViewPanelProxy? = null
    var mCurrentProxy: ViewPanelProxy? = null
    var mPreView: ViewPanelView? = null

    init {
        visibility = GONE
    }
}
