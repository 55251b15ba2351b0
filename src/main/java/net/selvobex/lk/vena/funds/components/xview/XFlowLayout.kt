/*
 * Places children left to right and wraps to a new row when the next child would cross the right
 * padding edge. It sizes itself to the widest row and the sum of the row heights. Children come
 * from an XBaseAdapter: setAdapter registers fillViews as the adapter's observer, and fillViews
 * rebuilds every child on each change. onMeasure and onLayout apply the same wrapping rule with
 * margins included, so the rows that are measured are the rows that are placed. Subclasses cap the
 * number of items by overriding itemCount.
 */
package net.selvobex.lk.vena.funds.components.xview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import net.selvobex.lk.vena.funds.components.xview.adapter.XBaseAdapter
import kotlin.math.max

/**
 * 流式布局：子 View 从左到右排列，一行放不下时换行；子 View 由 adapter 生成
 */
open class XFlowLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ViewGroup(context, attrs, defStyle) {

    private var mAdapter: XBaseAdapter? = null

    fun setAdapter(adapter: XBaseAdapter) {
        mAdapter = adapter
        // Replaces any observer the adapter already held, so an adapter drives only the layout it
        // was last given to.
        adapter.setObserver { fillViews() }
        fillViews()
    }

    protected open fun itemCount(adapter: XBaseAdapter) = adapter.getCount()

    protected fun fillViews() {
        // Runs before the null check, so a layout with no adapter is simply emptied. Views are
        // never reused; each rebuild inflates every item again through getView.
        removeAllViews()
        val adapter = mAdapter ?: return
        for (i in 0 until itemCount(adapter)) addView(adapter.getView(this, i))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Row width inside the padding. Under an UNSPECIFIED spec this can be 0, and then every
        // child after the first in a row wraps.
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var lineWidth = 0
        var lineHeight = 0
        var height = 0
        var width = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // Each child is measured against the full parent specs with no width used up, so one
            // child may be as wide as the spec allows; the wrap test only decides which row it
            // goes on.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // The lineWidth > 0 check puts a child wider than maxWidth on its own row instead of
            // leaving an empty row before it. For example, with maxWidth 300 and widths 120, 120,
            // 120, the third child makes 360 > 300, so the rows are 240 and 120 wide and width is
            // 240.
            if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                height += lineHeight
                lineWidth = 0
                lineHeight = 0
            }
            lineWidth += childWidth
            lineHeight = max(lineHeight, childHeight)
            width = max(width, lineWidth)
        }
        // Adds the last row, which the loop never closes. With no visible children, height stays 0
        // and only the padding counts.
        height += lineHeight
        // resolveSize keeps the content size within an AT_MOST limit and takes the spec's size
        // under EXACTLY.
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Right edge in this view's own coordinates, because l and r are given in the parent's
        // frame.
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            // Same wrap test as onMeasure, with x > paddingLeft standing in for lineWidth > 0.
            if (x > paddingLeft && x + childWidth > maxRight) {
                x = paddingLeft
                y += lineHeight
                lineHeight = 0
            }
            // Offset by the child's margins; the child keeps its measured size and is not clipped
            // to the row.
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.measuredWidth, y + lp.topMargin + child.measuredHeight)
            x += childWidth
            lineHeight = max(lineHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
    }

    /**
     * These overrides give every child MarginLayoutParams, which both measure and layout cast to.
     * When checkLayoutParams rejects other types, addView converts them through
     * generateLayoutParams(p).
     */
    override fun generateLayoutParams(attrs: AttributeSet?) = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams() = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?) = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?) = p is MarginLayoutParams
}
