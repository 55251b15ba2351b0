/*
 * Data source for the flow and grid layouts, with a single observer slot. setObserver replaces the
 * observer, and notifyDataSetChanged does nothing while none is set.
 */
package net.selvobex.lk.vena.funds.components.xview.adapter

import android.view.View
import android.view.ViewGroup

/**
 * XFlowLayout / XGridLayout 的数据源；数据变化时 notifyDataSetChanged 让布局重建子 View
 */
abstract class XBaseAdapter {
    private var mObserver: (() -> Unit)? = null

    abstract fun getCount(): Int

    abstract fun getView(parent: ViewGroup, position: Int): View

    /**
     * Passing null detaches the layout, so later data changes no longer rebuild it.
     */
    fun setObserver(observer: (() -> Unit)?) {
        mObserver = observer
    }

    fun notifyDataSetChanged() {
        mObserver?.invoke()
    }
}
