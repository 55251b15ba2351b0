/*
 * Shows a web page in a panel placed over a parent view, under a header with the app icon, a left
 * title and an optional right action. The content view starts hidden and slides in from the left
 * when the panel enters. initView binds the header, applies the titles and loads url, so url and
 * both titles must be set before it runs. Either removal path lets the base class detach the
 * panel, then destroys the web view.
 */
package net.selvobex.lk.vena.web.view_holder

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.util.visibleFromLeftAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.web.widget.KKWebView

class KKWebViewViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView),
    View.OnClickListener {

    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebView: KKWebView? = null
    private var mWebViewSw: TextView? = null

    public var url: String = ""
    public var leftTitle: String = ""
    public var rightTitle: String = ""
    public var isHalfWidth: Boolean = false

    init {
        mContentView?.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_july_web_view_1
    }

    override fun initView() {
        mIcon = mContentView?.findViewById(R.id.img_web_view_icon)
        mTitle = mContentView?.findViewById(R.id.tv_web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)

        // The titles are copied at this point, so later changes to leftTitle or rightTitle do not
        // reach the views.
        setUi()

        //加载URL
        mWebView?.withLoad(url)

        intArrayOf(
            R.id.img_web_view_back,
            R.id.tv_web_view_sw,
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle

        mWebViewSw?.text = rightTitle
        // An empty rightTitle hides the right action, so its click branch cannot be reached.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> removeFromParent()

            R.id.tv_web_view_sw -> {
                // Casting mContext to Activity throws ClassCastException if the panel was built
                // with another Context; userClear runs before the activity is finished.
                LKAccording.userEvent().userClear(mContext as Activity)
                (mContext as Activity).finish()
            }
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            this.height = ViewGroup.LayoutParams.MATCH_PARENT
            // Half width is half the screen width in pixels, truncated, so a 1080 px screen gives
            // 540 px; height always fills the parent.
            this.width = if (isHalfWidth) (0.5f * ScreenUtils.getScreenWidth()).toInt() else ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibleFromLeftAnimation()
    }

    override fun removeFromParent() {
        // The base class detaches the panel first, and only then is the web view torn down.
        super.removeFromParent()
        mWebView?.onDestroy()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }
}
