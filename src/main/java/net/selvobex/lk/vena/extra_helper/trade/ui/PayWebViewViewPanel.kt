/*
 * Shows a payment web page in a panel headed by the app icon and name, and passes the payment
 * outcome back to the host Activity as a result. Callers chain setReferer, setPayType, setUrl and
 * isByHalf before the panel's views are built. initView reads those fields once when it loads the
 * page, and layoutParams reads isHalf. The panel closes on a pay result or on the back button, and
 * each removal also destroys the web view.
 */
package net.selvobex.lk.vena.extra_helper.trade.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.trade.PayWebViewHost
import net.selvobex.lk.vena.extra_helper.trade.ui.widgets.PayWebView
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel

class PayWebViewViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView) ,View.OnClickListener{

    private var isHalf: Boolean = false
    override fun getLayoutId(): Int {
        return R.layout.lk_chanel_seven_play_pay_web_view
    }

    private var mPayWebView: PayWebView? = null

    private var mReferer: String = ""
    private var mPayType: String = ""
    private var mUrl: String = ""
    override fun initView() {
        mContentView?.findViewById<ImageView>(R.id.web_view_icon)?.apply {
            setImageResource(AppUtils.getAppIconId())
        }
        mContentView?.findViewById<TextView>(R.id.web_view_title)?.apply {
            text = AppUtils.getAppName()
        }
        // The web view fills web_container. Its pay result is stored as the Activity result before
        // the panel removes itself.
        mPayWebView = PayWebView(mContext).apply webView@{
            mContentView?.findViewById<ViewGroup>(R.id.web_container)?.apply {
                addView(this@webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            withLoad(mReferer, mPayType,mUrl)
            onPayResult = { setOnResult(it); removeFromParent() }

        }
        mContentView?.findViewById<View?>(R.id.img_web_view_back)?.setOnClickListener(this)

    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {

            // Half mode pins the panel to the start edge at half the app width, so a width of 1080
            // px gives 540. Both modes use the full app height.
            if (isHalf) {
                gravity = Gravity.START
                height = ScreenUtils.getAppScreenHeight()
                width = (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
            } else {
                height = ScreenUtils.getAppScreenHeight()
                width = ScreenUtils.getAppScreenWidth()
            }
        }
    }
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.img_web_view_back -> {

                // The host is told about the back press only when the context implements
                // PayWebViewHost; the panel is removed either way.
                if (mContext is PayWebViewHost) {
                    mContext.pageBack()
                }
                removeFromParent()

            }
        }
    }

    /**
     * Requires mContext to be an Activity. Result code 55, with the boolean extra
     * "PayWebViewResult", carries the value passed to onPayResult.
     */
    private fun setOnResult(isPay:Boolean) {
        (mContext as Activity).setResult(55, Intent().putExtra("PayWebViewResult",isPay))

    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // The web view is destroyed after the panel is detached, on both removal paths.
        mPayWebView?.onDestroy()
    }
    override fun removeFromParent() {
        super.removeFromParent()
        mPayWebView?.onDestroy()
    }

    fun isByHalf(isHalf: Boolean): PayWebViewViewPanel {
        this.isHalf = isHalf
        return this
    }

    fun setPayType(mPayType: String): PayWebViewViewPanel {
        this.mPayType = mPayType
        return this
    }

    fun setReferer(mReferer: String): PayWebViewViewPanel {
        this.mReferer = mReferer
        return this
    }

    fun setUrl(mUrl: String): PayWebViewViewPanel {
        this.mUrl = mUrl
        return this
    }

}
