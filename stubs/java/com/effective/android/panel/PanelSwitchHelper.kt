// Replacement for PanelSwitchHelper (com.effective.android.panel), which no registry serves: switches a chat's input between the keyboard and panels.
package com.effective.android.panel

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.effective.android.panel.utils.hideSoftInput
import com.effective.android.panel.view.panel.PanelView

/**
 * Works on the fragment's view: its first EditText, and its PanelViews, which share one container
 * at the bottom of the layout. The keyboard covers the window (the helper sets adjustNothing while
 * the view is attached) and the container opens below the input to its height; a panel opens in
 * the container instead, as tall as the keyboard was (else as its layout says). Clicking a panel's
 * trigger opens the panel, or the keyboard again when that panel is open. With
 * contentScrollOutsideEnable, the content of the scroll view (getScrollViewId) is scrolled up by
 * getScrollDistance(container height) once the container opens.
 */
class PanelSwitchHelper private constructor(private val b: Builder) {
    private val activity = b.fragment.requireActivity()
    private val root = b.fragment.requireView()
    private val panels = ArrayList<PanelView>()
    private var edit: EditText? = null
    private val area: ViewGroup
    private var panel: PanelView? = null
    private var keyboard = 0
    private var lastKeyboard = 0
    private var softInputMode = 0
    private val watcher = ViewTreeObserver.OnGlobalLayoutListener { checkKeyboard() }

    init {
        collect(root)
        area = panels[0].parent as ViewGroup
        area.visibility = View.GONE
        for (p in panels) {
            root.findViewById<View>(p.bindingTriggerViewId)?.setOnClickListener {
                b.clickBefore?.invoke(it)
                if (panel == p) toKeyboard() else toPanel(p)
            }
            p.addOnLayoutChangeListener { _, l, t, r, bottom, oldL, oldT, oldR, oldB ->
                if (r - l != oldR - oldL || bottom - t != oldB - oldT) b.panelSizeChange?.invoke(p,
                    p.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT, oldR - oldL, oldB - oldT, r - l, bottom - t)
            }
        }
        edit?.setOnFocusChangeListener { v, hasFocus ->
            b.focusChange?.invoke(v, hasFocus)
            if (hasFocus && panel != null) toKeyboard()
        }
        edit?.setOnClickListener { if (panel != null) toKeyboard() }
        if (root.isAttachedToWindow) attach()
        root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = attach()

            override fun onViewDetachedFromWindow(v: View) {
                root.viewTreeObserver.removeOnGlobalLayoutListener(watcher)
                activity.window.setSoftInputMode(softInputMode)
            }
        })
    }

    private fun attach() {
        softInputMode = activity.window.attributes.softInputMode
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        root.viewTreeObserver.addOnGlobalLayoutListener(watcher)
    }

    private fun collect(v: View) {
        if (v is PanelView) panels.add(v)
        if (v is EditText && edit == null) edit = v
        if (v is ViewGroup && v !is PanelView) for (i in 0 until v.childCount) collect(v.getChildAt(i))
    }

    /** Closes the open panel or the keyboard; false when neither was open. */
    fun hookSystemBackByPanelSwitcher(): Boolean {
        if (panel == null && keyboard == 0) return false
        hideSoftInput(activity)
        close()
        return true
    }

    /** The keyboard covers the bottom of the screen below the window's visible frame. */
    private fun checkKeyboard() {
        val r = Rect()
        root.getWindowVisibleDisplayFrame(r)
        val screen = root.rootView.height
        val h = if (screen - r.bottom > screen / 5) screen - r.bottom else 0
        if (h == keyboard) return
        keyboard = h
        b.keyboardChange?.invoke(h > 0, h)
        if (h > 0) {
            lastKeyboard = h
            panel?.visibility = View.GONE
            panel = null
            open(h)
            b.keyboard?.invoke()
        } else if (panel == null) close()
    }

    private fun toKeyboard() {
        panel?.visibility = View.GONE
        panel = null
        edit?.requestFocus()
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(edit, 0)
    }

    private fun toPanel(p: PanelView) {
        panel?.visibility = View.GONE
        panel = p
        hideSoftInput(activity)
        p.visibility = View.VISIBLE
        open(if (lastKeyboard > 0) lastKeyboard else ViewGroup.LayoutParams.WRAP_CONTENT)
        b.panel?.invoke(p)
    }

    private fun open(height: Int) {
        area.layoutParams = area.layoutParams.apply { this.height = height }
        area.visibility = View.VISIBLE
        if (b.scrollOutside) area.post {
            val d = b.scrollDistance?.invoke(area.height) ?: area.height
            val v = b.scrollViewId?.let { root.findViewById<View>(it()) }
            if (d > 0 && v != null) scrollable(v)?.scrollBy(0, d)
        }
    }

    private fun scrollable(v: View): View? {
        if (v.canScrollVertically(1)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) scrollable(v.getChildAt(i))?.let { return it }
        return null
    }

    private fun close() {
        if (area.visibility == View.GONE) return
        panel?.visibility = View.GONE
        panel = null
        area.visibility = View.GONE
        b.none?.invoke()
    }

    /** Each add…Listener hands the builder to its block, which sets the callbacks it wants. */
    class Builder(internal val fragment: Fragment) {
        internal var scrollOutside = false
        internal var focusChange: ((View?, Boolean) -> Unit)? = null
        internal var clickBefore: ((View?) -> Unit)? = null
        internal var keyboardChange: ((Boolean, Int) -> Unit)? = null
        internal var keyboard: (() -> Unit)? = null
        internal var none: (() -> Unit)? = null
        internal var panel: ((PanelView?) -> Unit)? = null
        internal var panelSizeChange: ((PanelView?, Boolean, Int, Int, Int, Int) -> Unit)? = null
        internal var scrollDistance: ((Int) -> Int)? = null
        internal var scrollViewId: (() -> Int)? = null

        fun contentScrollOutsideEnable(enable: Boolean) = apply { scrollOutside = enable }
        fun addEditTextFocusChangeListener(block: (Builder) -> Unit) = apply(block)
        fun addViewClickListener(block: (Builder) -> Unit) = apply(block)
        fun addKeyboardStateListener(block: (Builder) -> Unit) = apply(block)
        fun addPanelChangeListener(block: (Builder) -> Unit) = apply(block)
        fun addContentScrollMeasurer(block: (Builder) -> Unit) = apply(block)

        fun onFocusChange(l: (View?, Boolean) -> Unit) { focusChange = l }
        fun onClickBefore(l: (View?) -> Unit) { clickBefore = l }
        fun onKeyboardChange(l: (Boolean, Int) -> Unit) { keyboardChange = l }
        fun onKeyboard(l: () -> Unit) { keyboard = l }
        fun onNone(l: () -> Unit) { none = l }
        fun onPanel(l: (PanelView?) -> Unit) { panel = l }
        /** (panel, portrait, old width, old height, width, height) */
        fun onPanelSizeChange(l: (PanelView?, Boolean, Int, Int, Int, Int) -> Unit) { panelSizeChange = l }
        fun getScrollDistance(l: (Int) -> Int) { scrollDistance = l }
        fun getScrollViewId(l: () -> Int) { scrollViewId = l }

        fun build() = PanelSwitchHelper(this)
    }
}
