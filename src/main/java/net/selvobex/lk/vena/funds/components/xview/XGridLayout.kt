/*
 * An XFlowLayout that shows at most mMaxItem of the adapter's items by overriding itemCount. With
 * no limit set, it shows every item.
 */
package net.selvobex.lk.vena.funds.components.xview

import android.content.Context
import android.util.AttributeSet
import net.selvobex.lk.vena.funds.components.xview.adapter.XBaseAdapter

/**
 * 按行排列 adapter 的子 View，最多显示 maxItem 个
 */
class XGridLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : XFlowLayout(context, attrs, defStyle) {

    private var mMaxItem = Int.MAX_VALUE

    /**
     * Rebuilds straight away, so the new limit applies without waiting for an adapter change.
     * Before any adapter is set, this only empties the layout.
     */
    fun setMaxItem(maxItem: Int) {
        mMaxItem = maxItem
        fillViews()
    }

    /**
     * For example, a count of 5 with a limit of 3 gives 3 views; a limit of 0 or less gives none.
     */
    override fun itemCount(adapter: XBaseAdapter) = minOf(adapter.getCount(), mMaxItem)
}
