/*
 * Kotlin extensions on View and ViewGroup: a layout request that is posted for later when a layout
 * pass is already pending, show and hide helpers that set visibility and run a translate or alpha
 * animation (500 ms by default), and a shortcut for inflating a layout. Each animation helper
 * returns early if the view already has the target visibility, so repeated calls do not restart
 * the animation. All translate offsets are RELATIVE_TO_SELF, so 1f means one full width or height
 * of the view itself.
 */
package net.selvobex.lk.vena.funds.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

/**
 * @file ViewEx.kt
 * @desc kotlin的view功能扩展
 * */

/**
 * 检查是否安全直接请求布局
 * */
public val View.isSafeToRequestDirectly: Boolean
    get() {
        // Outside a layout pass, the result is false as soon as any ancestor up to the root
        // already has a layout request pending. Inside a layout pass, it is false only when this
        // view itself already has one pending.
        return when {
            !isInLayout -> {
                var ancestor: ViewParent? = parent
                while (ancestor != null) {
                    if (ancestor.isLayoutRequested) {
                        return false
                    }
                    ancestor = ancestor.parent
                }
                true
            }
            isLayoutRequested -> false
            else -> true
        }
    }

/**
 * 安全的请求布局
 * */
public fun View.safeRequestLayout() {
    when {
        // When a direct call is not safe, post queues requestLayout on the view's message queue so
        // it runs after the current work returns.
        isSafeToRequestDirectly -> requestLayout()
        else -> post {
            requestLayout()
        }
    }
}

/**
 * 垂直动画向上体现
 * */
public fun View?.goneVerticalTranAnimation(duration: Long = 500L) {
    // A null receiver passes this check, since null never equals GONE, and the safe calls below
    // then skip every view operation.
    if (this?.visibility == View.GONE) {
        return
    }

    this?.visibility = View.GONE
    // Y moves from 0 to -1 of the view's own height, so the view slides up by its full height
    // while X stays put.
    val tran = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation
            .RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f)
    tran.duration = duration
    // fillAfter keeps the end transform applied after the animation finishes instead of snapping
    // back to the start.
    tran.fillAfter = true
    this?.startAnimation(tran)
}

/**
 * 透明度过渡
 * */
public fun View?.visibleAlphaAnimation(duration: Long = 500L) {

    if (this?.visibility == View.VISIBLE) {
        return
    }
    this?.visibility = View.VISIBLE
    // Alpha goes from fully transparent to fully opaque over duration milliseconds.
    val anim = AlphaAnimation(0f, 1f)
    anim.duration = duration
    anim.fillAfter = true
    this?.startAnimation(anim)
}

/**
 * 透明度过渡
 * */
public fun View?.goneAlphaAnimation(duration: Long = 500L) {

    if (this?.visibility == View.GONE) {
        return
    }
    val anim = AlphaAnimation(1f, 0f)
    anim.duration = duration
    anim.fillAfter = true
    this?.startAnimation(anim)
    // Here the animation starts before visibility is set to GONE, while the translate hide helpers
    // set GONE first.
    this?.visibility = View.GONE
}


/**
 * 由上向下动画
 * */
public fun View?.visibleVerticalTranAnimation(duration: Long = 500L) {
    if (this?.visibility == View.VISIBLE) {
        return
    }
    this?.visibility = View.VISIBLE
    // Y starts one view height above its final spot (-1f) and ends at 0, so the view slides down
    // into place.
    val tran = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation
            .RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f)
    tran.duration = duration
    tran.fillAfter = true
    this?.startAnimation(tran)
}

/**
 * 由下向上动画
 * */
public fun View?.visibleVerticalTranBottomAnimation(duration: Long = 500L) {
    if (this?.visibility == View.VISIBLE) {
        return
    }
    this?.visibility = View.VISIBLE
    // Y starts one height below (1f) and ends at 0, so the view slides up into place.
    val tran = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation
            .RELATIVE_TO_SELF, 1f, Animation
            .RELATIVE_TO_SELF, 0f)
    tran.duration = duration
    tran.fillAfter = true
    this?.startAnimation(tran)
}

/**
 * 从左往右进入
 * */
public fun View?.visibleFromLeftAnimation(duration: Long = 500L) {
    if (this?.visibility == View.VISIBLE) {
        return
    }
    this?.visibility = View.VISIBLE
    // X starts one width to the left (-1f) and ends at 0.
    val tran = TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation
            .RELATIVE_TO_SELF, 0f, Animation
            .RELATIVE_TO_SELF, 0f)
    tran.duration = duration
    tran.fillAfter = true
    this?.startAnimation(tran)
}

/**
 * 从右往左进入
 * */
public fun View?.visibleFromRightAnimation(duration: Long = 500L) {
    if (this?.visibility == View.VISIBLE) {
        return
    }
    this?.visibility = View.VISIBLE
    // X starts one width to the right (1f) and ends at 0.
    val tran = TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation
            .RELATIVE_TO_SELF, 0f, Animation
            .RELATIVE_TO_SELF, 0f)
    tran.duration = duration
    tran.fillAfter = true
    this?.startAnimation(tran)
}

/**
 * gone右
 * */
public fun View?.goneToRightAnimation(duration: Long = 500L) {
    if (this?.visibility == View.GONE) {
        return
    }

    this?.visibility = View.GONE
    // X goes from 0 to 1, shifting the view right by its full width.
    val tran = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation
            .RELATIVE_TO_SELF, 0f, Animation
            .RELATIVE_TO_SELF, 0f)
    tran.duration = duration
    tran.fillAfter = true
    this?.startAnimation(tran)
}

/**
 * gone左
 * */
public fun View?.goneToLeftAnimation(duration: Long = 500L) {
    if (this?.visibility == View.GONE) {
        return
    }

    this?.visibility = View.GONE
    // X goes from 0 to -1, shifting the view left by its full width.
    val tran = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation
            .RELATIVE_TO_SELF, 0f, Animation
            .RELATIVE_TO_SELF, 0f)
    tran.duration = duration
    tran.fillAfter = true
    this?.startAnimation(tran)
}

/**
 * 垂直从上向下消失
 * */
public fun View?.goneVerticalTranBottomAnimation(duration: Long = 500L) {
    if (this?.visibility == View.GONE) {
        return
    }

    this?.visibility = View.GONE
    // Y goes from 0 to 1, sliding the view down by its full height.
    val tran = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation
            .RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)
    tran.duration = duration
    tran.fillAfter = true
    this?.startAnimation(tran)
}

/**
 * 绑定布局
 * @param layoutId 布局id
 * @param attachedToRoot 是否当根(默认false)
 * @return view
 * */
fun ViewGroup.inflate(layoutId: Int, attachedToRoot: Boolean = false): View =
        LayoutInflater.from(context).inflate(layoutId, this, attachedToRoot)
