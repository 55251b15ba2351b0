/*
 * Base fragment that inflates a subclass's layout, runs onInitView once per instance and runs
 * lazyInit once the fragment is both resumed and visible. Visibility comes from onResume,
 * onHiddenChanged and the onSupportVisible/onSupportInvisible callbacks, and all of them end in
 * judgeLazyInit. Requests to start fragments and back presses are passed up to parent fragments or
 * to the KBaseBroad activity. The AutoSize design size follows orientation in the same way as in
 * the activity.
 */
package net.selvobex.lk.vena.funds.ui.paper

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide

import me.jessyan.autosize.internal.CustomAdapt
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.funds.util.LuContext

/**
 * Fragment 父类
 */
abstract class KBasePaper : SupportPaper(), CustomAdapt {

    /**
     * 是否与View建立起映射关系
     */
    protected open var isInitView = false

    /**
     * 是否已执行懒加载
     */
    protected var isLoaded = false

    /**
     * 是否已调用 onResume
     */
    protected var isCallResume = false

    /**
     * 是否对用户可见
     */
    private var isVisibleToUser = false

    /**
     * 是否回调了 onSupportVisible / onSupportInvisible
     */
    private var isCallUserVisibleHint = false

    /**
     * 是否使用 SupportFragment 的回退方式
     */
    protected var mSuperBackPressedSupport = true

    /**
     * 布局文件id
     *
     * @return id
     */
    abstract fun getLayoutId(): Int

    /**
     * This is final, so subclasses only supply getLayoutId; attachToRoot is false because the
     * fragment manager adds the view to the container itself.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * 父 Fragment 为 KBasePaper 时交由父 Fragment 启动
     */
    override fun start(toFragment: ISupportFragment) {
        // The recursion climbs through every consecutive KBasePaper parent, so the outermost one
        // performs super.start.
        val parentFragment = parentFragment
        if (parentFragment is KBasePaper) {
            parentFragment.start(toFragment)
        } else {
            super.start(toFragment)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A clickable root consumes touches, so taps don't fall through to the views of fragments
        // underneath.
        view.isClickable = true
        // 避免重复初始化 View
        if (!isInitView) {
            onInitView(view, savedInstanceState)
            isInitView = true
        }
    }

    override fun onResume() {
        super.onResume()
        hideSysUI()
        isCallResume = true
        // Until onSupportVisible or onSupportInvisible has been called, visibility is inferred
        // from isHidden; after that, those callbacks own isVisibleToUser.
        if (!isCallUserVisibleHint) {
            isVisibleToUser = !isHidden
        }
        judgeLazyInit()
    }


    private fun hideSysUI() {
        hideSysUI(_mActivity)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isVisibleToUser = !hidden
        judgeLazyInit()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        isVisibleToUser = true
        isCallUserVisibleHint = true
        judgeLazyInit()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        isVisibleToUser = false
        isCallUserVisibleHint = true
        judgeLazyInit()
    }

    // 可见且已 resume 时只执行一次懒加载
    private fun judgeLazyInit() {
        // isCallResume is never cleared here, so after the first resume a visibility change alone
        // can trigger lazyInit; isLoaded limits it to one call per instance.
        if (!isLoaded && isVisibleToUser && isCallResume) {
            lazyInit()
            isLoaded = true
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Glide's request manager is obtained from LuContext's context rather than from this
        // fragment.
        Glide.with(LuContext.getContext()).onLowMemory()
    }

    override fun onBackPressedSupport(): Boolean {
        val childBackStackCount = childFragmentManager.backStackEntryCount
        val activityBackStackCount = _mActivity.supportFragmentManager.backStackEntryCount
        // Example: with two entries in childFragmentManager, the child is popped and true is
        // returned. With one entry or none, the press goes to the parent fragment, whose result is
        // returned, or else to the KBaseBroad activity or pop(), and true is returned.
        if (mSuperBackPressedSupport) {
            if (childBackStackCount > 1) { // 弹出子 Fragment
                popChild()
            } else if (activityBackStackCount > 1) {
                val parent = parentFragment
                if (parent is ISupportFragment) {
                    return parent.onBackPressedSupport()
                } else {
                    if (_mActivity is KBaseBroad) {
                        (_mActivity as KBaseBroad).onBackPressedSupport()
                    } else {
                        pop()
                    }
                }
            } else {
                val parent = parentFragment
                if (parent is ISupportFragment) {
                    return parent.onBackPressedSupport()
                } else {
                    if (_mActivity is KBaseBroad) {
                        (_mActivity as KBaseBroad).onBackPressedSupport()
                    } else {
                        pop()
                    }
                }
                // This is reached only at the bottom of the activity stack with no
                // ISupportFragment parent. This press returns false, and the cleared flag sends
                // every later press through the else branch, which returns true.
                mSuperBackPressedSupport = false
            }
            return mSuperBackPressedSupport
        } else {
            val parent = parentFragment
            if (parent is ISupportFragment) {
                return parent.onBackPressedSupport()
            } else {
                if (_mActivity is KBaseBroad) {
                    (_mActivity as KBaseBroad).onBackPressedSupport()
                } else {
                    pop()
                }
            }
            return true
        }
    }

    /**
     * 懒加载
     */
    protected open fun lazyInit() {}

    /**
     * 与View建立映射关系
     *
     * @param savedInstanceState savedInstanceState
     */
    protected open fun onInitView(view: View, savedInstanceState: Bundle?) {}

    /**
     * Landscape is based on width and portrait on height, matching the design sizes returned by
     * getSizeInDp.
     */
    override fun isBaseOnWidth(): Boolean {
        return resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT // true 以宽度为准
    }

    override fun getSizeInDp(): Float { // 方向判断
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 1f * LuContext.getContext().resources.getInteger(R.integer.g_base_screen_height)
        } else {
            return 1f * LuContext.getContext().resources.getInteger(R.integer.g_base_screen_width)
        }
    }

}
