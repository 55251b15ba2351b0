/*
 * Gson model that carries one question's title as a nullable string.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingQuestion(
    @SerializedName("title") val title: String? = null,
)
