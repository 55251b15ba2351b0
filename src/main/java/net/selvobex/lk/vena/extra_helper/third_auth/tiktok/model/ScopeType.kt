/*
 * TikTok scopes with their string values; fromValue maps a string back and gives null for unknown
 * ones.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model

enum class ScopeType(val value: String) {
    USER_INFO_BASIC("user.info.basic"),
    VIDEO_UPLOAD("video.upload"),
    VIDEO_LIST("video.list");

    companion object {
        fun fromValue(value: String): ScopeType? = entries.firstOrNull { it.value == value }
    }
}
