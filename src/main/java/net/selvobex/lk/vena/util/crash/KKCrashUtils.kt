package net.selvobex.lk.vena.util.crash

import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import net.selvobex.lk.vena.util.KKUtil

/**
 * Saves an uncaught exception's text (KKUtil.saveCrash, read back by getCrashInfo), then hands
 * it on to the handler that was there before.
 */
class KKCrashUtils private constructor() : Thread.UncaughtExceptionHandler {
    private var mDefault: Thread.UncaughtExceptionHandler? = null
    private var mVersion = ""

    fun init(context: Context) {
        mVersion = AppUtils.getAppVersionName(context.packageName)
        if (Thread.getDefaultUncaughtExceptionHandler() === this) return
        mDefault = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        KKUtil.saveCrash("version $mVersion, thread ${t.name}\n${Log.getStackTraceString(e)}")
        mDefault?.uncaughtException(t, e)
    }

    companion object {
        private val instance = KKCrashUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
