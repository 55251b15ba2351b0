package net.selvobex.lk.vena.reword.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

/**
 * One sign-in provider of /accountList; isLogin "1" when it is bound, "0" when not.
 */
data class AccountBandSettingList(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String = "",
    @SerializedName("isLogin") val isLogin: String? = null,
)
