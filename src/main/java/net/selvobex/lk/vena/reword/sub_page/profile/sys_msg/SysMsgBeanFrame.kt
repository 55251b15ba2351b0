package net.selvobex.lk.vena.reword.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

/**
 * Answer of /systemMessageList: one page of messages.
 */
data class SysMsgBeanFrame(
    @SerializedName("list") val list: List<SysMsgBean>?,
)
