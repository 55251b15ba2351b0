/*
 * Base for panels stacked in a shared parent. Each panel inflates its layout into a hidden,
 * clickable ViewPanelView. That view records its own panel (mProxy), the panel it counts as
 * current (mCurrentProxy) and the view beneath it (mPreView). Adding fades the previous view out
 * and this one in. Removing reverses this and calls onReViews on the panel beneath, while
 * removeAll walks down the chain. While added, the panel observes the host activity's lifecycle;
 * subclasses supply getLayoutId and initView.
 */
package net.selvobex.lk.vena.funds.components.abs_view_panel

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleAlphaAnimation

abstract class AbsViewPanel(ctx: Context, parent: ViewGroup) : ViewPanelProxy {
    private var mTag: String = ""
    protected val mParentView: ViewGroup = parent
    protected var mContentView: ViewPanelView? = null
    val mContext: Context = ctx
    private var isInitView: Boolean = false

    init {
        mTag=javaClass.simpleName
        mContentView = ViewPanelView(mContext).apply {
            isClickable = true
        }
        // Runs during construction, so a subclass's getLayoutId must not rely on its own fields,
        // which are not yet initialised; passing false uses the parent only for layout params
        // without attaching.
        val layout = LayoutInflater.from(mContext).inflate(getLayoutId(), mParentView, false)
        mContentView?.addView(layout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * Treats the new view as a root, since mPreView is not set; unlike the other overload it adds
     * without checking for an existing parent, so call it only while the view is detached.
     */
    override fun addToParent(fromPanel: ViewPanelProxy) {
        mContentView?.mCurrentProxy = fromPanel//创建来源
        mContentView?.mProxy = this//创建panel引用
        mContentView?.let {
            mParentView.addView(it, layoutParams())
        }
        enterInAnim(null)
        // initView runs only on the first add, even if the panel is added again; the lifecycle
        // observer is added on every add, since removal drops it.
        if (!isInitView) {
            initView()
            isInitView = true
        }
        addObserver()
    }

    /**
     * Pushes onto the stack: mPreView links to the view below and the panel is its own current
     * proxy, so removal later returns to fromPanel; the parent check lets a panel that is already
     * attached be shown again.
     */
    override fun addToParent(fromPanel: ViewPanelView?) {
        mContentView?.mPreView = fromPanel
        mContentView?.mCurrentProxy = this
        mContentView?.mProxy = this
        mContentView?.let {
            if (it.parent == null) {
                val params = layoutParams()
                it.layoutParams = params
                mParentView.addView(it, params)
            }
        }
        enterInAnim(fromPanel)
        if (!isInitView) {
            initView()
            isInitView = true
        }
        addObserver()
    }

    private fun addObserver() {
        if (mContext is AppCompatActivity) {
            mContext.lifecycle.addObserver(this)
        }
    }

    private fun removeObserver() {
        if (mContext is AppCompatActivity) {
            mContext.lifecycle.removeObserver(this)
        }
    }

    /**
     * A root hands removal to its current proxy's removeAllFromParent; otherwise it pops one level
     * by fading back, refreshing the panel below and detaching.
     */
    override fun removeFromParent() {
        removeObserver()

        if (mContentView?.mPreView == null) {
            mContentView?.mCurrentProxy?.removeAllFromParent()
            mContentView?.mCurrentProxy = null
            return
        }
        //return to preProxy
        exitAnim()
        mContentView?.mPreView?.mProxy?.onReViews()
        onRemove()
    }

    /**
     * Detaches from whatever parent currently holds the view, not necessarily mParentView.
     */
    protected open fun onRemove() {
        mContentView?.parent?.let { parent ->
            (parent as ViewGroup).removeView(mContentView)
        }
        mContentView?.mCurrentProxy = null
    }

    protected open fun exitAnim() {
        mContentView?.mPreView?.visibleAlphaAnimation()//可见
        mContentView?.goneAlphaAnimation()//不可见
    }

    protected open fun enterInAnim(fromPanel: ViewPanelView?) {
        fromPanel?.goneAlphaAnimation()//不可见
        mContentView?.visibleAlphaAnimation()//可见
    }

    /**
     * With a view below, removal is delegated to the panel owning that view, so the call moves
     * down one level at a time until it reaches the root.
     */
    override fun removeAllFromParent() {
        removeObserver()

        if (mContentView?.mPreView != null) {
            mContentView?.mPreView?.mCurrentProxy?.removeAllFromParent()
            mContentView?.mCurrentProxy = null
            return
        }
        // A panel added with no previous view is its own proxy: it is the whole stack, so it
        // removes itself rather than handing the removal back to itself.
        if (mContentView?.mCurrentProxy === this) onRemove() else mContentView?.mCurrentProxy?.removeAllFromParent()
    }

    /**
     * Used by both add paths; override to size the panel differently from wrap_content.
     */
    open fun layoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    }

    abstract fun initView()
    abstract fun getLayoutId(): Int
}
