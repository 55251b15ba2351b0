package net.selvobex.lk.vena.util

import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.util.JueParamDecrypt

/**
 * Adds the logged-in user's uid and token where the request carries none, then signs.
 */
class GameParamDecrypt : JueParamDecrypt() {
    override fun onEncrypt(url: String, param: Map<String, Any>): Map<String, Any>? {
        val map = HashMap(param)
        if (map["uid"]?.toString().isNullOrEmpty()) map["uid"] = AuthInfo.getUserid()
        if (map["token"]?.toString().isNullOrEmpty()) map["token"] = AuthInfo.getToken()
        return super.onEncrypt(url, map)
    }
}
