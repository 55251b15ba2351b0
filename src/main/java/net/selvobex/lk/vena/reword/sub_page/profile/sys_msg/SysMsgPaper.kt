/*
 * Shows a paged list of system messages. onNetRequest posts the current page index to
 * /systemMessageList. On success, the decoded list goes to the base class's loadListDate. On
 * failure or cancel, the loading view switches to its error state with a message. convertItem
 * fills each row with the avatar, title, date and content. The empty view and the failed view
 * share one tip TextView and only differ in its text.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.sys_msg

import android.os.Bundle
import android.widget.TextView

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.hook.LKAccording

class SysMsgPaper :
    SimpleListPaper<SysMsgBean>() {

    companion object {
        /**
         * The arguments bundle is empty; it is attached only so the fragment has one.
         */
        fun newInstance(): SysMsgPaper {
            val args = Bundle()
            val fragment = SysMsgPaper()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addFixedHeader(R.layout.lk_sys_msg_fragment_header)
        addBagLayout(R.layout.lk_cs_bg_layout)
        // Tapping the fixed header's toolbar pops this page.
        headerFixed?.findViewById<TextView>(R.id.mToolbar)?.apply {
            setOnClickListener {
                pop()
            }
        }
    }

    override fun convertItem(holder: KBaseViewHolder?, item: SysMsgBean) {
        // Each setter returns the holder so the calls chain. A null holder skips every binding.
        holder?.setImageNetUrl(R.id.mAvatar, item.avatarImages)?.setText(R.id.mTitle, item.title)
            ?.setText(R.id.mDate, item.date)?.setText(R.id.mDes, item.content)
    }

    override fun onNetRequest() {
        post("/systemMessageList")
            .addParam("page", pageIndex)
            .asyncObj(modulesClazz = ModulesClazz(SysMsgBeanFrame::class.java)) { resultCall ->
                resultCall.success { response ->
                    mLoading?.showContent()
                    // The content state is shown before the list is loaded, so the loading overlay
                    // does not cover the new rows.
                    loadListDate(response.list)
                }
                resultCall.failure {
                    // A failure shows the message carried by the failure result.
                    mLoading?.mErrorText = it.msg
                    mLoading?.showError()
                }
                resultCall.cancel {
                    // A cancelled request is treated as having no network, with text from the
                    // application context.
                    mLoading?.mErrorText = LKAccording.getContext().getString(R.string.lk_str_not_network)
                    mLoading?.showError()
                }
            }
    }

    override fun getItemLayout(): Int {
        return R.layout.lk_sys_msg_fragment_item
    }

    override fun getListEmptyView(): Int = R.layout.lk_sys_msg_fragment_empty_view

    override fun preEmptyView() {
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.apply {
            text = LKAccording.getContext().getText(R.string.lk_july_no_msg)
        }
    }

    override fun preFailedView(msg: String?) {
        // The tip always shows the no-network text, whatever msg holds.
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.apply {
            text = LKAccording.getContext().getText(R.string.lk_str_not_network)
        }
    }
}
