/*
 * Describes game API settings parsed from JSON: contact lists for email, LINE and WeChat, a URL, a
 * time value, and optional app and social-login ids. apiFactoryInfo reduces the three contact
 * lists to their first entries and uses an empty string for any list that is empty. Equality and
 * hashing cover every field, while toString prints only the contact lists, the time and the url.
 */
package net.selvobex.lk.vena.funds.data_config

import com.google.gson.annotations.SerializedName

data class GameApiModel(
    @SerializedName("email") val email: List<String>,
    @SerializedName("line") val line: List<String>,
    @SerializedName("time") val time: Int,
    @SerializedName("url") val url: String,
    @get:JvmName("getWechat_2") @SerializedName("WeChat") val wechat: List<String>,
    @SerializedName("protocol") val protocol: String = "",
    @SerializedName("AppKey") val mAppKey: String? = "",
    @SerializedName("fb_id") val fbId: String? = "",
    @SerializedName("fb_token") val fbToken: String? = "",
    @SerializedName("line_id") val lineId: String? = "",
    @SerializedName("googleClientId") val googleClientId: String? = ""


) {
    companion object {
        const val API_ENTITY_REQUESTED = "ApiEntityRequested"
    }

    /**
     * The JVM getter for the wechat property is renamed to getWechat_2 so it does not clash with
     * this method. This method returns the first WeChat entry, or an empty string if there is
     * none.
     */
    fun getWechat(): String {
        if (wechat.isEmpty()) return ""
        return wechat[0]
    }

    /**
     * Leaves out protocol, the app key and the social-login ids.
     */
    override fun toString(): String {
        return "GameApiModel(email=$email, line=$line, time=$time, url='$url', wechat=$wechat)"
    }

    fun apiFactoryInfo(): Map<String, String> {
        val wechat = if (this.wechat.isNotEmpty()) this.wechat[0] else ""
        val line = if (this.line.isNotEmpty()) this.line[0] else ""
        val email = if (this.email.isNotEmpty()) this.email[0] else ""
        return mapOf(
            "email" to email,
            "line" to line,
            "wechat" to wechat,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GameApiModel) return false

        if (email != other.email) return false
        if (line != other.line) return false
        if (time != other.time) return false
        if (url != other.url) return false
        if (wechat != other.wechat) return false
        if (protocol != other.protocol) return false
        if (mAppKey != other.mAppKey) return false
        if (fbId != other.fbId) return false
        if (fbToken != other.fbToken) return false
        if (lineId != other.lineId) return false
        if (googleClientId != other.googleClientId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = email.hashCode()
        result = 31 * result + line.hashCode()
        // time is already an Int, so it is folded in without hashing.
        result = 31 * result + time
        result = 31 * result + url.hashCode()
        result = 31 * result + wechat.hashCode()
        result = 31 * result + protocol.hashCode()
        result = 31 * result + (mAppKey?.hashCode() ?: 0)
        // These nullable ids use Kotlin's Any?.hashCode extension, which yields 0 for null, the
        // same result as the explicit null check on mAppKey.
        result = 31 * result + fbId.hashCode()
        result = 31 * result + fbToken.hashCode()
        result = 31 * result + lineId.hashCode()
        result = 31 * result + googleClientId.hashCode()
        return result
    }
}
