/*
 * Binds each IssueSearchBean to a CommAdapter row's mTag text, showing the bean's toString and
 * passing taps on to the header's onItemClick.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue

import android.content.Context
import android.widget.TextView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.xview.adapter.CommAdapter
import net.selvobex.lk.vena.funds.components.xview.adapter.XQuickViewHolder
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean.IssueSearchBean

/**
 * A search history tag; a tap hands its search to the header's onItemClick.
 */
class IssueFragmentListHeaderAdapter(
    context: Context,
    private val header: IssueFragmentListHeaderView,
    layoutId: Int
) : CommAdapter<IssueSearchBean>(context, layoutId) {

    override fun convert(holder: XQuickViewHolder?, item: IssueSearchBean?, position: Int) {
        holder?.getView<TextView>(R.id.mTag)?.apply {
            text = item?.toString()
            // onItemClick is optional: if the header has not set it, a tap does nothing. The item
            // is passed as it is, possibly null.
            setOnClickListener { header.onItemClick?.invoke(item) }
        }
    }
}
