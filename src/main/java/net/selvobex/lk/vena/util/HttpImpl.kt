/*
 * One shared instance answers two device checks: whether the app runs in an emulator and which
 * channel the build reports.
 */
package net.selvobex.lk.vena.util

import com.blankj.utilcode.util.DeviceUtils
import net.selvobex.lk.vena.extra_helper.instrue.JChannelUtil
import net.selvobex.lk.vena.funds.util.LuContext

class HttpImpl private constructor() {
    fun isEmulator(): Boolean = DeviceUtils.isEmulator()

    /** Published through Google Play (the manifest's channel "google"). */
    fun isGoogleChannel(): Boolean = JChannelUtil.getChannel(LuContext.getContext()) == "google"

    companion object {
        /**
         * Created once, when the companion object loads.
         */
        private val instance = HttpImpl()

        @JvmStatic
        fun getInstance() = instance
    }
}
