package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util

/**
 * Told when the work order's chat info has loaded, or why it has not.
 */
interface ServiceWorkOrderChatInfo {
    fun onSuccess()

    fun onError(msg: String)
}
