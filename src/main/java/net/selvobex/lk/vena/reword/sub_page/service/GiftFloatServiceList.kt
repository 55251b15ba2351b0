package net.selvobex.lk.vena.reword.sub_page.service

import com.google.gson.annotations.SerializedName

/**
 * The service hub's response: its entries and the banner image shown above them.
 */
data class GiftFloatServiceList(
    @SerializedName("list")
    val list: MutableList<GiftFloatServiceItemList>? = null,
    @SerializedName("banner")
    val banner: String? = null
)
