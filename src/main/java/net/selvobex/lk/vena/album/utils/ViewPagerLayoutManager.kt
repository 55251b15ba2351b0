/*
 * A PagerSnapHelper snaps scrolling to pages, and the manager listens to child attach and detach
 * events on its own RecyclerView. drift keeps the last scroll delta, so a detaching page can be
 * reported as left going forward or back. A page is reported selected once scrolling goes idle,
 * using the view the snap helper picks.
 */
package net.selvobex.lk.vena.album.utils

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A list that snaps one page at a time and tells its listener when the first page shows, when a page
 * leaves and which page it stops on.
 */
class ViewPagerLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout), RecyclerView.OnChildAttachStateChangeListener {

    private val snapHelper = PagerSnapHelper()
    private var listener: OnViewPagerListener? = null

    // 最近一次滑动的方向，>= 0 为向后
    private var drift = 0

    fun setOnViewPagerListener(listener: OnViewPagerListener) {
        this.listener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        snapHelper.attachToRecyclerView(view)
        // Attached again after a detach: listen once.
        view.removeOnChildAttachStateChangeListener(this)
        view.addOnChildAttachStateChangeListener(this)
    }

    override fun onChildViewAttachedToWindow(view: View) {
        // A childCount of 1 means the first page has just attached; later attaches with more
        // children on screen do not fire.
        if (childCount == 1) listener?.onInitComplete()
    }

    override fun onChildViewDetachedFromWindow(view: View) {
        // A drift of 0, as before any scroll, counts as forward.
        listener?.onPageRelease(drift >= 0, getPosition(view))
    }

    override fun onScrollStateChanged(state: Int) {
        if (state != RecyclerView.SCROLL_STATE_IDLE) return
        // If no view is snapped, as in an empty list, the callback is skipped.
        val position = getPosition(snapHelper.findSnapView(this) ?: return)
        // With 5 items, stopping at position 4 reports isBottom as true.
        listener?.onPageSelected(position, position == itemCount - 1)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        // The delta is stored before scrolling so that detach callbacks fired during this scroll
        // see its direction.
        drift = dx
        return super.scrollHorizontallyBy(dx, recycler, state)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        drift = dy
        return super.scrollVerticallyBy(dy, recycler, state)
    }
}
