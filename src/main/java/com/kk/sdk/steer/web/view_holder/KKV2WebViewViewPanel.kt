/*
 * Shows a web page in a panel with the app icon, a left title and an optional right-hand button,
 * built on AbsViewPanel. Callers set the title and URL with the chained setters before initView
 * runs, because initView reads them once to fill the header and start loading, and later changes
 * are not applied. The panel starts hidden and is revealed by enterInAnim. A progress bar fades
 * out once the web view reports the page finished, and both removal paths destroy the web view
 * after the base removal.
 */
package com.kk.sdk.steer.web.view_holder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleFromLeftAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.web.widget.KKWebView

class KKV2WebViewViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {

    companion object {
        private const val TAG = "V2WebViewViewHold"
    }

    private var leftTitle = ""
    private var rightTitle = ""


    private var url = ""
    private var mWebView: KKWebView? = null
    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebViewSw: TextView? = null

    private var mProgressBar: ProgressBar? = null


    private var isHalfWidth = false

    init {
        // The content stays hidden until enterInAnim runs visibleFromLeftAnimation on it.
        mContentView?.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_july_web_view_2
    }

    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mIcon = mContentView?.findViewById(R.id.web_view_icon)
        mTitle = mContentView?.findViewById(R.id.web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)

        mWebView?.setBackgroundColor(Color.TRANSPARENT)
        mWebView?.background?.alpha = 0


        setUi()

        Log.d(TAG, "initView: $url")

        mWebView?.withLoad(url)
        intArrayOf(R.id.img_web_view_back, R.id.tv_web_view_sw).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
        try {
            onWebViewStyle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Polls every 500 ms until the web view reports its page finished, then fades the progress
     * bar; with no web view, it fades at once. Only the first call runs inside initView's try,
     * while the retries run later from the view's message queue.
     */
    private fun onWebViewStyle() {
        mWebView?.let {
            if (it.getOnPageFinished().not()) {
                it.postDelayed({
                    onWebViewStyle()
                }, 500)
                return
            }
        }
        mProgressBar?.goneAlphaAnimation()
    }


    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        // An empty rightTitle hides the right-hand button.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }


    fun setTitleTxt(leftTitle: String): KKV2WebViewViewPanel {
        this.leftTitle = leftTitle
        return this
    }

    fun setWebUrl(url: String): KKV2WebViewViewPanel {
        this.url = url
        return this
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> {
                removeFromParent()
            }

            R.id.tv_web_view_sw -> {
                // The cast requires the panel to have been created with an Activity context,
                // otherwise it throws ClassCastException. The activity is finished after the
                // userClear call returns.
                val activity = mContext as Activity
                LKAccording.userEvent().userClear(activity)
                activity.finish()
            }

            else -> {}
        }

    }


    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        // For example, a 1080-pixel-wide screen gives a 540-pixel panel in the half-width case.
        params.width = if (isHalfWidth) {
            (ScreenUtils.getScreenWidth() * 0.5f).toInt()
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        return params
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    override fun removeFromParent() {
        // Destroying the web view after the base removal is shared with removeAllFromParent, so
        // the back button and bulk removal release it the same way.
        super.removeFromParent()
        mWebView?.onDestroy()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }
}
