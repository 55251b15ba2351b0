package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

/**
 * TikTok's answer to the token exchange.
 */
data class AccessTokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("token_type") val tokenType: String
)
