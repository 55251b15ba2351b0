/*
 * Holds configuration read by Gson, where each SerializedName key maps a JSON field onto a
 * property. It also turns the raw flag values into booleans and supplies a default menu list.
 */
package net.selvobex.lk.vena.funds.util

import com.google.gson.annotations.SerializedName

data class GameConfigBean(
    @SerializedName("gameBackground") var gameBackground: String? = null,
    @SerializedName("companyInformation") val companyInformation: String? = null,
    @SerializedName("sdkBackGround") var sdkBackGround: String? = null,
    @SerializedName("gamePackageDes") val gamePackageDes: String? = null,
    @SerializedName("googlePayNews") val googlePayNews: Int = 0,
    @SerializedName("isTourist") val isTourist: Int = 0,
    @SerializedName("isP") val isP: String? = "",
    @SerializedName("menu") var menuConfigLs: List<MenuButtonConfig>? = null,
    @SerializedName("rolErrorCcontent") var rolErrorContent: String? = null
) {

    /**
     * Falls back to five default buttons only when menu is null: ids 1, 2, 3, then 100 with a
     * second argument of -1, then 4. An empty list is returned as it is.
     */
    val buttonConfigLs: List<MenuButtonConfig>
        get() {
            return menuConfigLs ?: listOf(
                MenuButtonConfig(1),
                MenuButtonConfig(2),
                MenuButtonConfig(3),
                MenuButtonConfig(100, -1),
                MenuButtonConfig(4),
            )
        }


    // True unless isP parses to exactly 0 or 1
    fun isOnPNon(): Boolean {
        return try {
            if (isP == null) {
                true
            } else {
                // For example, "2" gives true and "0" gives false. A non-numeric value throws and
                // ends in the catch, which also returns true.
                isP.toInt() != 1 && isP.toInt() != 0
            }
        } catch (e: Exception) {
            true
        }
    }

    fun isOnP(): Boolean {
        return "1" == isP
    }

    fun isTourist_2(): Boolean {
        return isTourist == 1
    }

}
