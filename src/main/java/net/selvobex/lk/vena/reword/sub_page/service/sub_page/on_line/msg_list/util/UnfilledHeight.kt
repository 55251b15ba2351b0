package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util

/**
 * Told the empty height below the chat's last row.
 */
interface UnfilledHeight {
    fun setUnfilledHeight(mUnfilledHeight: Int)
}
