package net.selvobex.lk.vena.extra_helper.af_support

import com.blankj.utilcode.util.Utils
import net.selvobex.lk.vena.hook.LKAccording

object KKLibUtil {
    /** Starts the utility library (LuContext, ACache, preferences) on the SDK's application. */
    @JvmStatic
    fun onInit() {
        Utils.init(LKAccording.getContext())
    }
}
