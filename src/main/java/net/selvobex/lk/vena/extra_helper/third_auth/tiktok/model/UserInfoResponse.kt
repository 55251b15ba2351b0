/*
 * Gson reply model: getUserInfoData returns the entry under "user" in the data map, or null when
 * that key is absent.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

data class UserInfoResponse(@SerializedName("error") val error: Map<String, String>,
                            @SerializedName("data") val data: Map<String, UserInfoTiktok>) {
    fun getUserInfoData(): UserInfoTiktok? {
        return data["user"]
    }
}
