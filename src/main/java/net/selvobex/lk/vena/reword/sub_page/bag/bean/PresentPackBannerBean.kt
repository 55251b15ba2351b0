package net.selvobex.lk.vena.reword.sub_page.bag.bean

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

data class PresentPackBannerBean(
    @SerializedName("id") val id: Int,
    @SerializedName("type") val type: String,
    @SerializedName("url") val url: String,
    @SerializedName("images") val images: String,
    @SerializedName("packageName") val packageName:String,
) {
    fun toMap(): Map<String, Any> {
        // Round-trips through JSON so the map keys follow the SerializedName values. Gson reads a
        // number into an untyped Map as a Double, so id 3 comes back as 3.0.
        return GsonUtils.fromJson(GsonUtils.toJson(this), Map::class.java) as Map<String, Any>
    }


    companion object {
        const val app = "app"


        const val web = "web"

        const val web_view = "webview"
    }
}
