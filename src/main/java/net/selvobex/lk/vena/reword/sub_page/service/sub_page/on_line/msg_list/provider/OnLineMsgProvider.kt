package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.funds.util.netUrl
import net.selvobex.lk.vena.funds.util.netVideoUrl
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop

/**
 * A chat row of the user or of the service: time, avatar, and the text, the read state, the
 * service's name or the picture or video cover its layout has. A tap on the picture or the cover
 * opens it full size.
 */
abstract class OnLineMsgProvider(private val type: Int, private val layout: Int) :
    KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {
    override fun getItemViewType(): Int = type

    override fun getLayoutId(): Int = layout

    init {
        addChildClickViewIds(R.id.mImg)
    }

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val chat = item.mChatModel ?: return
        helper ?: return
        // The row's position, which refreshReadList redraws when the read state changes.
        chat.uiPos = helper.layoutPosition
        helper.setText(R.id.mTime, chat.dateStr).setImageNetUrl(R.id.mAvatar, chat.avatarImages)
        helper.getViewOrNull<TextView>(R.id.mContent)?.text = chat.content
        helper.getViewOrNull<TextView>(R.id.mServiceName)?.text = chat.serviceNick
        helper.getViewOrNull<TextView>(R.id.mRead)?.text = chat.isReadContent
        helper.getViewOrNull<ImageView>(R.id.mImg)?.run {
            if (chat.isVideo) netVideoUrl(chat.content) else netUrl(chat.content)
        }
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)
        val chat = data.mChatModel ?: return
        if (!DebouncingUtils.isValid(view)) return
        val pop = if (chat.isVideo) {
            VideoViewPop(context).apply {
                mVideoPath = chat.video ?: chat.content
                mVideoCoverPath = chat.content
            }
        } else {
            ImgPreviewPop(context).apply { imgUrl = chat.content }
        }
        XPopup.Builder(context)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .asCustom(pop)
            .show()
    }
}
