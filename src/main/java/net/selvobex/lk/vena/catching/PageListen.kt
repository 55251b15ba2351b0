/*
 * One shared instance from get() registers on the SDK's application. Each resumed screen calls
 * KXF's onCreate, and each destroyed screen passes itself to onDestroy; other lifecycle events do
 * nothing.
 */
package net.selvobex.lk.vena.catching

import android.app.Activity
import android.app.Application
import android.os.Bundle
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.window.xf.KXF

/**
 * Follows the app's screens: the floating button is offered on each screen shown and taken off
 * one that closes.
 */
class PageListen private constructor() : Application.ActivityLifecycleCallbacks {
    fun initialize() {
        // Unregistering first means repeated initialize calls still leave a single registration,
        // so callbacks never fire twice.
        LKAccording.getContext().unregisterActivityLifecycleCallbacks(this)
        LKAccording.getContext().registerActivityLifecycleCallbacks(this)
    }

    /**
     * This runs on every resume, not only the first showing, so KXF.onCreate is called again each
     * time.
     */
    override fun onActivityResumed(activity: Activity) = KXF.getInstance().onCreate()

    override fun onActivityDestroyed(activity: Activity) = KXF.getInstance().onDestroy(activity)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = PageListen()

        @JvmStatic
        fun get() = instance
    }
}
