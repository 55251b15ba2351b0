package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util

import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatListBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

/**
 * What the chat list gives the repository and takes from it.
 */
interface DataRepositoryCallback {
    fun getLastChat(): ChatListBean?

    fun getFirstChat(): ChatListBean?

    /** The first rows: from the cache or the newest history page. */
    fun chatList(ls: List<OnLineMsgBean>)

    /** Older rows, pulled down for. */
    fun chatFormer(ls: List<OnLineMsgBean>)

    /** Newer rows, polled for. */
    fun chatListLooper(ls: List<OnLineMsgBean>)

    fun getChatListUnRead(): MutableList<ChatListBean>

    /** chat_id to its read text, for the user's messages the service has read. */
    fun refreshReadList(map: Map<String, String>)
}
