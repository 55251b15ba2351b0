/*
 * Wraps the chat messages Gson reads from the JSON key list.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

data class ChatAddListBean(
    @SerializedName("list")
    val list: MutableList<ChatAddBean> = mutableListOf()
)
