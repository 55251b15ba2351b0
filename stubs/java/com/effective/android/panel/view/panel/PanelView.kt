// Replacement for PanelSwitchHelper (com.effective.android.panel): a panel that takes the keyboard's place.
package com.effective.android.panel.view.panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import net.selvobex.lk.vena.R

/** Hidden until its trigger (`app:panel_trigger`, the id of the view whose click opens it) is clicked. */
class PanelView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val bindingTriggerViewId: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.PanelView)
        bindingTriggerViewId = a.getResourceId(R.styleable.PanelView_panel_trigger, View.NO_ID)
        a.recycle()
        visibility = GONE
    }
}
