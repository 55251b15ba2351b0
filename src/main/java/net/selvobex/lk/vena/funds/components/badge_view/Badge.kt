/*
 * Setters return the badge so calls can be chained, for example
 * bindTarget(view).setBadgeNumber(3).
 */
package net.selvobex.lk.vena.funds.components.badge_view

import android.view.View

/**
 * 目标 View 角上的数字角标；dp 参数为 true 时数值以 dp 计
 */
interface Badge {
    fun setBadgeNumber(badgeNumber: Int): Badge

    fun setBadgeTextSize(size: Float, isSpValue: Boolean): Badge

    fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge

    fun setBadgePadding(padding: Float, isDpValue: Boolean): Badge

    fun setBadgeGravity(gravity: Int): Badge

    fun setBadgeBackgroundColor(color: Int): Badge

    fun bindTarget(targetView: View): Badge

    fun hide(animate: Boolean)
}
