package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean

import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatListBean

/**
 * A common-question card sent by the service (content type 3).
 */
class ServiceMoreMsgBean(mChatModel: ChatListBean? = null) : OnLineMsgBean(onItemType(), mChatModel) {
    companion object {
        fun onItemType() = 5
    }
}
