/*
 * Shows a centered panel holding a KKWebView page with the app icon, a title and an optional
 * right-hand action text over a dimmed backdrop. Callers set the title and URL with the chained
 * setters. initView then sizes the panel from the screen, applies those values and starts loading.
 * It then polls the view until the page has finished, so it can hide the progress bar and recolor
 * the page body by script. Tapping the back icon or the backdrop removes the panel and destroys
 * the web view, while tapping the action text clears the user through LKAccording and finishes the
 * hosting activity.
 */
package net.selvobex.lk.vena.web.view_holder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleVerticalTranBottomAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.web.widget.KKWebView

class WebViewUserDeal(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mProgressBar: ProgressBar? = null
    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebViewSw: TextView? = null
    private var mWebView: KKWebView? = null
    private var mZone: View? = null

    /**
     * These are the larger and smaller screen sides, so the sizes hold in either orientation: on a
     * 1080 x 2340 screen mScreenWidth is 2340 and mScreenHeight is 1080.
     */
    private val mScreenWidth = Math.max(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())
    private val mScreenHeight = Math.min(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())

    private var leftTitle = ""
    private var rightTitle = ""
    private var url = ""

    init {
        // The panel starts hidden until enterInAnim runs its animation.
        mContentView?.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_user_deal_web_view
    }

    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mIcon = mContentView?.findViewById(R.id.web_view_icon)
        mTitle = mContentView?.findViewById(R.id.web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        mZone = mContentView?.findViewById(R.id.mZone)
        // The dim backdrop color is applied 500 ms after setup rather than at once.
        mZone?.postDelayed({
            mZone?.setBackgroundColor(ContextCompat.getColor(LKAccording.getContext(), R.color.lk_blackAlpha55))
        }, 500)

        // Sizes the inner card to 80% of the short side and 60% of the long side, so with 1080 x
        // 2340 it is 864 high and 1404 wide.
        mContentView?.findViewById<View>(R.id.mUserContent)?.apply {
            layoutParams = layoutParams?.apply {
                height = (mScreenHeight * 0.8f).toInt()
                width = (mScreenWidth * 0.6f).toInt()
            }
        }

        mWebView?.setBackgroundColor(Color.TRANSPARENT)
        mWebView?.background?.alpha = 0
        mWebView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // url and the titles are read here, so setTitleTxt and setWebUrl only take effect if they
        // are called before initView runs.
        setUi()
        Log.d(TAG, "initView: $url")
        mWebView?.withLoad(url)

        intArrayOf(R.id.img_web_view_back, R.id.tv_web_view_sw, R.id.mZone).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }

        try {
            onWebViewStyle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Polls until the page has finished loading, then hides the progress bar and styles the page
    private fun onWebViewStyle() {
        // A null web view makes this comparison false and falls through. Otherwise the method
        // reschedules itself every 500 ms, with no limit, until the flag set by
        // KKWebView.onPageFinished is true.
        if (mWebView?.getOnPageFinished() == false) {
            mWebView?.postDelayed({ onWebViewStyle() }, 500)
            return
        }
        mProgressBar?.goneAlphaAnimation()

        injectJs()
    }

    private fun injectJs() {
        val appBg: String = getColorString(R.color.lk_cs_C6D9E9)
        val appNoColor: String = getColorString(R.color.lk_cs_5B6786)
        mWebView?.evaluateJavascript("document.body.style.backgroundColor=\"$appBg\";" + "document.body.style.color=\"$appNoColor\";", null)
    }

    // Keeps only the last six hex digits (drops the alpha part) so the value is usable in CSS
    private fun getColorString(colorId: Int): String {
        var string = LKAccording.getContext().resources.getString(colorId)
        // For example, #80112233 becomes #112233, and a string of six characters or fewer is
        // returned unchanged.
        if (string.length > 6) {
            val s = string.substring(string.length - 6, string.length)
            string = "#$s"
        }
        return string
    }

    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())

        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle

        // The action text is hidden whenever no right title is set.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibleVerticalTranBottomAnimation()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_web_view_sw -> {
                // Requires mContext to be an Activity, because the cast throws otherwise.
                val activity = mContext as Activity
                LKAccording.userEvent().userClear(activity)
                activity.finish()
            }
            R.id.img_web_view_back, R.id.mZone -> removeFromParent()
        }
    }

    override fun removeFromParent() {
        // Destroys the web view after detaching, so the view is unusable once the panel is
        // removed.
        super.removeFromParent()
        mWebView?.onDestroy()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }

    /**
     * Returns this so the call can be chained with setWebUrl before the panel is set up.
     */
    fun setTitleTxt(leftTitle: String): WebViewUserDeal {
        this.leftTitle = leftTitle
        return this
    }

    fun setWebUrl(url: String): WebViewUserDeal {
        this.url = url
        return this
    }

    companion object {
        private const val TAG = "V2WebViewViewHold"
    }
}
