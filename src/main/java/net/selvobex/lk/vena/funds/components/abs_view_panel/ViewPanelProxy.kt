/*
 * Every method has an empty default, so an implementer overrides only what it needs. As a
 * lifecycle observer, it can react to events through onStateChanged.
 */
package net.selvobex.lk.vena.funds.components.abs_view_panel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * panel 栈的节点：panel 本身，或创建第一个 panel 的页面（它的 removeAllFromParent 关闭整个栈）
 */
interface ViewPanelProxy : LifecycleEventObserver {

    fun addToParent(fromPanel: ViewPanelProxy) {}

    fun addToParent(fromPanel: ViewPanelView?) {}

    fun removeFromParent() {}

    fun removeAllFromParent() {}

    /**
     * 上层 panel 移除后重新显示
     */
    fun onReViews() {}

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {}
}
