/*
 * Java-static accessor for the Application held by the utilcode Utils class, giving callers a
 * context that outlives any Activity.
 */
package net.selvobex.lk.vena.funds.util

import android.content.Context
import com.blankj.utilcode.util.Utils

/**
 * 全局 Application Context
 */
object LuContext {
    @JvmStatic
    fun getContext(): Context = Utils.getApp()
}
