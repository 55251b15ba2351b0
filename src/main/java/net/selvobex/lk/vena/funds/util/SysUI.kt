/*
 * Puts the Activity behind a context into sticky immersive mode. The loop unwraps ContextWrappers
 * until it reaches an Activity; a null context, or one with no Activity underneath, changes
 * nothing.
 */
package net.selvobex.lk.vena.funds.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View

/**
 * 沉浸式：隐藏状态栏和导航栏，从边缘滑动时临时显示
 */
fun hideSysUI(context: Context?) {
    var ctx = context
    while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
    (ctx as? Activity)?.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
}

/**
 * JvmName is needed because both functions compile to a static method taking one Context, which
 * would clash.
 */
@JvmName("hideSysUIOf")
fun Context.hideSysUI() = hideSysUI(this)
