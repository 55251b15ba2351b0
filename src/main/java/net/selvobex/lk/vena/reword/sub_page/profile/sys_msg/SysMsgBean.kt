/*
 * One system message as Gson reads it: avatar image, title, date and content, each a nullable
 * string.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

data class SysMsgBean(
    @SerializedName("avatarImages") val avatarImages: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("date") val date: String?,
    @SerializedName("content") val content: String?,
)
