package net.selvobex.lk.vena.funds.util.otherlogin

import java.io.Serializable

/**
 * A third-party sign-in's answer: the provider ("google", "facebook", "twitter", "line",
 * "TikTok"), the user's id there and the user's name.
 */
class AuthData(type: String, token: String, name: String) : Serializable {
    val mType: String = type
    val mOpenID: String = token
    val mNickName: String = name
}
