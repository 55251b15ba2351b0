/*
 * Binds each MyHistoryBean to a row through the ViewHolder's chained setters, cleaning the
 * description with the paper's replaceBlank first.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history

import android.content.Context
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.listview_adapter.CommonListviewAdapter
import net.selvobex.lk.vena.funds.util.listview_adapter.ListviewViewHolder
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean

/**
 * A work order row: its text on one line, state, date, avatar, and its unread count when it has
 * one.
 */
class HistoryListAdapter(
    private val paper: MyHistoryPaper,
    context: Context,
    layoutId: Int,
    data: MutableList<MyHistoryBean>
) : CommonListviewAdapter<MyHistoryBean>(context, layoutId, data) {

    override fun convert(viewHolder: ListviewViewHolder?, item: MyHistoryBean?, position: Int) {
        // A null item or a null count becomes an empty string, which hides the badge below.
        val readNum = item?.onReadNum() ?: ""
        // Each setter returns the holder so the chain goes on; a null holder binds nothing.
        viewHolder?.setText(R.id.mDes, paper.replaceBlank(item?.description))
            ?.setText(R.id.mState, item?.stateName)
            ?.setText(R.id.mDate, item?.date)
            ?.setText(R.id.mReadNum, readNum)
            ?.setVisible(R.id.mReadNum, readNum.isNotEmpty())
            ?.setImageByUrl(R.id.mAvatar, item?.avatarImages)
    }
}
