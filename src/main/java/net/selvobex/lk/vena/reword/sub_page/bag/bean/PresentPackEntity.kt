package net.selvobex.lk.vena.reword.sub_page.bag.bean

import com.google.gson.annotations.SerializedName

/**
 * Answer of /package: the gift packs and the player's VIP index and level.
 */
data class PresentPackEntity(
    @SerializedName("gift") val gift: List<GiftBagPackage>?,
    @SerializedName("user") val user: User?,
) {
    data class GiftBagPackage(
        @SerializedName("id") val id: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("info") val info: String?,
    )

    data class User(
        @SerializedName("yz") val yz: Int,
        @SerializedName("vip") val vip: Int,
    )
}
