/*
 * Tracks its own visibility in isSupportVisible, driven by onResume, onPause and onHiddenChanged
 * through one dispatchSupportVisible that ignores repeated states, so each hook fires once per
 * real change. A parent's change is pushed down to its resumed, unhidden SupportPaper children.
 * Navigation calls go straight to the library delegate. The host Activity is captured in onAttach
 * for hideSoftInput.
 */
package net.selvobex.lk.vena.funds.ui.paper

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.KeyboardUtils
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragmentDelegate

/**
 * Fragment 栈的基类：start / pop 走 SupportFragmentDelegate；
 * 可见性：resume 且未隐藏且父 Fragment 可见时回调 onSupportVisible，第一次可见前先回调 onLazyInitView。
 */
abstract class SupportPaper : Fragment(), ISupportFragment {

    /**
     * Set in onAttach, which assumes the host context is a FragmentActivity. Reading it before
     * attach throws UninitializedPropertyAccessException.
     */
    protected lateinit var _mActivity: FragmentActivity

    private val mDelegate = SupportFragmentDelegate(this)
    private var isSupportVisible = false
    private var isLazyInit = false
    private var mSavedState: Bundle? = null

    override fun getSupportDelegate() = mDelegate

    override fun onAttach(context: Context) {
        super.onAttach(context)
        _mActivity = context as FragmentActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept for onLazyInitView, which may run well after onViewCreated, on the fragment's first
        // visibility.
        mSavedState = savedInstanceState
    }

    override fun onResume() {
        super.onResume()
        // The != false check treats a missing parent, or a parent that is not a SupportPaper, as
        // visible; only an invisible SupportPaper parent blocks the change. That parent then
        // passes visibility down itself when it becomes visible.
        if (!isHidden && (parentFragment as? SupportPaper)?.isSupportVisible != false) dispatchSupportVisible(true)
    }

    override fun onPause() {
        super.onPause()
        dispatchSupportVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Acts only while resumed. A change made while paused is picked up by the next onResume,
        // which checks isHidden.
        if (isResumed) dispatchSupportVisible(!hidden)
    }

    private fun dispatchSupportVisible(visible: Boolean) {
        // Stops duplicate callbacks, such as onResume arriving after a parent's dispatch has
        // already made this fragment visible.
        if (visible == isSupportVisible) return
        isSupportVisible = visible
        if (visible) {
            if (!isLazyInit) {
                // The flag is set before onLazyInitView is called, so lazy init runs at most once
                // per instance.
                isLazyInit = true
                onLazyInitView(mSavedState)
            }
            onSupportVisible()
        } else {
            onSupportInvisible()
        }
        // 子 Fragment 跟随父 Fragment 的可见性
        childFragmentManager.fragments.forEach {
            // Skips children that are hidden or not resumed; they catch up through their own
            // onResume or onHiddenChanged.
            if (it is SupportPaper && it.isResumed && !it.isHidden) it.dispatchSupportVisible(visible)
        }
    }

    open fun onLazyInitView(savedInstanceState: Bundle?) {}

    open fun onSupportVisible() {}

    open fun onSupportInvisible() {}

    /**
     * Returning false lets SupportBroad pass the back press on to the parent fragment and then to
     * the Activity.
     */
    override fun onBackPressedSupport(): Boolean = false

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) = mDelegate.loadRootFragment(containerId, toFragment)

    open fun start(toFragment: ISupportFragment) = mDelegate.start(toFragment)

    fun startWithPop(toFragment: ISupportFragment) = mDelegate.startWithPop(toFragment)

    fun pop() = mDelegate.pop()

    fun popChild() = mDelegate.popChild()

    fun hideSoftInput() = KeyboardUtils.hideSoftInput(_mActivity)
}
