package net.selvobex.lk.vena.reword.sub_page.profile

import com.google.gson.annotations.SerializedName

/**
 * One function tile of the profile page; its id picks what a tap opens.
 */
data class UserProfileFun(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("images") val images: String? = null,
    @SerializedName("description") var description: String = "",
    var showExt: Boolean = false,
)
