package net.selvobex.lk.vena.funds.util

import com.blankj.utilcode.util.DeviceUtils
import net.selvobex.lk.vena.funds.config_holder.StaticHolder
import java.util.TreeMap

/**
 * Every request's params get the game id, the device id and the time, and are signed with the
 * game key: sign = MD5 of "name=value" pairs sorted by name, joined by "&", followed by the key.
 */
open class JueParamDecrypt {
    open fun onEncrypt(url: String, param: Map<String, Any>): Map<String, Any>? {
        val map = TreeMap(param)
        map["gameid"] = StaticHolder.instance.getGameId()
        map["device"] = DeviceUtils.getUniqueDeviceId()
        map["time"] = System.currentTimeMillis() / 1000
        map["sign"] = MD5Util.toMd5(map.entries.joinToString("&") { "${it.key}=${it.value}" } + StaticHolder.instance.gameKey)
        return map
    }
}
