/*
 * Keeps the activity's layout at a fixed design size. Font scale is pinned to 1, and AutoSize
 * density conversion runs again on create, after configuration changes and whenever resources are
 * fetched on the main thread. The CustomAdapt answers choose the design dimension by orientation,
 * and the system UI is hidden again on every resume.
 */
package net.selvobex.lk.vena.funds.ui.braod

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.view.WindowManager

import com.bumptech.glide.Glide

import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.internal.CustomAdapt

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.funds.util.LuContext

/**
 * 基本 activity 的 base
 */
open class KBaseBroad : SupportBroad(), CustomAdapt {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pan mode shifts the window to keep the focused field visible instead of resizing the
        // layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        AutoSizeCompat.autoConvertDensityOfGlobal(resources)
    }

    override fun onResume() {
        super.onResume()
        hideSysUIs()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Glide.with(this).onLowMemory()
    }

    /**
     * 隐藏系统导航栏
     */
    private fun hideSysUIs() {
        hideSysUI(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) { // 禁止系统字体大小
        if (newConfig.fontScale != 1f)
        //非默认值
            newConfig.fontScale = 1f
        super.onConfigurationChanged(newConfig)
        // A configuration change can reset the display metrics, so density conversion runs again
        // after super.
        AutoSizeCompat.autoConvertDensityOfGlobal(resources)
    }

    override fun getResources(): Resources { // 禁止app字体大小跟随系统字体大小调节
        val res = super.getResources()
        // Example: a system setting of 1.3 is overwritten to 1 on these resources, so sp text
        // renders at its design size.
        if (res.configuration.fontScale != 1f) {//非默认值
            val newConfig = Configuration()
            newConfig.fontScale = 1f
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
        val width = AutoSizeConfig.getInstance().screenWidth
        val height = AutoSizeConfig.getInstance().screenHeight
        // Conversion runs only on the main thread; callers on other threads get the resources
        // without it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(res)
        }
        return res
    }

    /**
     * Landscape is based on width using g_base_screen_width, and portrait on height using
     * g_base_screen_height, both read through LuContext's context.
     */
    override fun isBaseOnWidth(): Boolean {
        return resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
    }

    override fun getSizeInDp(): Float { // 方向判断
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 1f * LuContext.getContext().resources.getInteger(R.integer.g_base_screen_height)
        } else {
            return 1f * LuContext.getContext().resources.getInteger(R.integer.g_base_screen_width)
        }
    }

}
