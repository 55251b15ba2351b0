package net.selvobex.lk.vena.reword.sub_page.profile

import com.google.gson.annotations.SerializedName

/**
 * Answer of /userMainCenter: the header's data and the function tiles.
 */
data class UserProfileBean(
    @SerializedName("userAvatarImages") val userAvatarImages: String?,
    @SerializedName("backgroundImages") val backgroundImages: String?,
    @SerializedName("systemMessageImages") val systemMessageImages: String?,
    @SerializedName("messageNum") val messageNum: Int,
    @SerializedName("money") val money: String?,
    @SerializedName("currency") val currency: String?,
    @SerializedName("nick") val nick: String?,
    @SerializedName("uid") val uid: String?,
    @SerializedName("list") val list: List<UserProfileFun>?,
)
