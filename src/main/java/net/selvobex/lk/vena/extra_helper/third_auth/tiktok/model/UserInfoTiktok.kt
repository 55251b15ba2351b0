/*
 * User fields from TikTok's user info answer, mapped from open_id and display_name.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

data class UserInfoTiktok(
    @SerializedName("open_id") val openId: String,
    @SerializedName("display_name") val nickName: String
)
