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
        // Round-trips through JSON so the map keys follow the SerializedName values. The values
        // are read back as strings, so id 3 stays "3".
        return GsonUtils.fromJson(GsonUtils.toJson(this), GsonUtils.getMapType(String::class.java, String::class.java))
    }


    companion object {
        const val app = "app"


        const val web = "web"

        const val web_view = "webview"
    }
}
