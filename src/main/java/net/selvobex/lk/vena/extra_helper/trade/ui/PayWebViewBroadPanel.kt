/*
 * Uses a bare FrameLayout as content and fills it with a PayWebViewViewPanel configured from the
 * extras that createIntent writes, defaulting to empty strings and false. The screen is the
 * panel's host and proxy: the panel's removeAllFromParent closes it, and back sets a cancelled
 * result.
 */
package net.selvobex.lk.vena.extra_helper.trade.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import net.selvobex.lk.vena.extra_helper.trade.PayWebViewHost
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad

/**
 * Hosts PayWebViewViewPanel. Its result carries "PayWebViewResult" (written by the panel when the
 * page reports the payment) or "PAY_WEB_VIEW_BACK" when the user goes back.
 */
class PayWebViewBroadPanel : KBaseBroad(), ViewPanelProxy, PayWebViewHost {

    companion object {

        /**
         * The extra keys written here must match the ones read in onCreate.
         */
        @JvmStatic
        fun createIntent(context: Context, referer: String, payType: String, url: String, isHalf: Boolean): Intent =
            Intent(context, PayWebViewBroadPanel::class.java).putExtra("referer", referer)
                .putExtra("payType", payType).putExtra("url", url).putExtra("isHalf", isHalf)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        setContentView(root)
        PayWebViewViewPanel(this, root).setReferer(intent.getStringExtra("referer") ?: "")
            .setPayType(intent.getStringExtra("payType") ?: "").setUrl(intent.getStringExtra("url") ?: "")
            .isByHalf(intent.getBooleanExtra("isHalf", false)).addToParent(this)
    }

    override fun pageBack() {
        setResult(RESULT_CANCELED, Intent().putExtra("PAY_WEB_VIEW_BACK", true))
    }

    /**
     * pageBack runs before super, so the cancel result is already set when the screen finishes.
     */
    override fun onBackPressedSupport() {
        pageBack()
        super.onBackPressedSupport()
    }

    override fun removeAllFromParent() {
        finish()
    }
}
