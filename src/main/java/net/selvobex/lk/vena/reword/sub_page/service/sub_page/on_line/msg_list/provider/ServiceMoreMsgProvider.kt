/*
 * Shows one chat row for a service message (title, sender, time, description, avatar) and opens a
 * popup for it when the row's text or bubble is tapped. convert binds the fields and stores the
 * row position on the bound model. onChildClick builds the popup from the message's question id
 * and sizes it to the host fragment's view, or to the screen when there is none. The item type and
 * layout id tie this provider to ServiceMoreMsgBean rows.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider

import android.util.Log
import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.bubble.BubbleLayout
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMoreMsgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.pop.ServiceMoreMsgPop

class ServiceMoreMsgProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {
    override fun getItemViewType(): Int {
        return ServiceMoreMsgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_july_provider_service_more_msg_bean
    }

    init {
        // Both views are registered so that their taps reach onChildClick, where either one opens
        // the same popup.
        addChildClickViewIds(R.id.mPopTv)
        addChildClickViewIds(R.id.mBubbleLayout)
    }

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // Records the row's current position on the model; a missing holder stores 0.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        // An empty (but not null) title falls back to the trimmed content
        val title = if (mChatModel != null && mChatModel.title?.isEmpty() == true) {
            mChatModel.content.trim()
        } else {
            mChatModel?.title
        }
        helper?.setText(R.id.mTitle, title)
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setText(R.id.mDes, mChatModel?.description)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
        // Tags the bubble with the provider name and the resolved title, not the raw model title.
        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = "ServiceMoreMsgProvider $title"
    }

    override fun onViewAttachedToWindow(holder: KBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val innerContainer = holder.getView<BubbleLayout>(R.id.mBubbleLayout)
        // Measuring with unspecified specs (0, 0) makes the bubble compute its natural size once
        // the row is attached.
        innerContainer.measure(0, 0)
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mPopTv, R.id.mBubbleLayout -> {
                Log.d(TAG, "onChildClick: ")
                // Repeated taps on the same view inside the debounce window return here, so a
                // quick double tap opens only one popup.
                if (!DebouncingUtils.isValid(view)) return

                val mChatModel = data.mChatModel

                val pop = ServiceMoreMsgPop(context)
                // Without a fragment view, width falls back to 70% of the screen: a 1080px screen
                // gives 756.
                val width = adapter?.attachFragment?.requireView()?.width
                    ?: (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                val height = adapter?.attachFragment?.requireView()?.height
                    ?: ScreenUtils.getAppScreenHeight()
                pop.questionId = mChatModel?.questionId ?: ""

                XPopup.Builder(context)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(width)
                    .maxHeight(height - SizeUtils.dp2px(42f))
                    .asCustom(pop)
                    .show()
            }
        }
    }

    companion object {
        private const val TAG = "ServiceMoreMsgProvider"
    }
}
