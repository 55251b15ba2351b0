package net.selvobex.lk.vena.reword.sub_page.bag.bean

import com.google.gson.annotations.SerializedName

/**
 * Answer of /packageGameBanner.
 */
data class PresentPackBannerBeanLs(
    @SerializedName("list") val list: List<PresentPackBannerBean>,
)
