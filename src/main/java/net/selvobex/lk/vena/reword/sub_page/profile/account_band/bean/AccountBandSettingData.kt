/*
 * Gson target holding two optional mutable lists under the keys list and questionList; either
 * stays null when its key is absent.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingData(
    @SerializedName("list")
    val list: MutableList<AccountBandSettingList>? = null,
    @SerializedName("questionList")
    val questionList: MutableList<AccountBandSettingQuestion>? = null
)
