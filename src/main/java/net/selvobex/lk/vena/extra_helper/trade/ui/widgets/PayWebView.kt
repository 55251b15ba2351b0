/*
 * Enables JavaScript and DOM storage, then decides each navigation in a client: http and https
 * loads stay in the view, and the client handles everything else. Downloads go through the shared
 * DownloadUtil with this view as listener. The last download URL is kept, so a null file can fall
 * back to opening that URL outside. onDestroy drops the pay callback before destroying the view.
 */
package net.selvobex.lk.vena.extra_helper.trade.ui.widgets

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.trade.ui.DownloadUtil
import net.selvobex.lk.vena.extra_helper.trade.ui.OnDownloadListener
import net.selvobex.lk.vena.funds.util.ToastView
import java.io.File

/**
 * The pay page. Its success link (pay_success.html) gives onPayResult(true); other schemes go to
 * the app that opens them; a downloaded data: image is saved through DownloadUtil, other
 * downloads open outside.
 */
class PayWebView(context: Context) : WebView(context), OnDownloadListener {

    var onPayResult: ((Boolean) -> Unit)? = null
    private var mDownloadUrl = ""

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url.toString()
                when {
                    // The success check runs first, so a pay_success.html link is consumed and
                    // never loaded, even over http.
                    url.contains("pay_success.html") -> onPayResult?.invoke(true)
                    // The http prefix also matches https; any other scheme is handed to an outside
                    // app.
                    !url.startsWith("http") -> openOutside(url)
                    else -> return false
                }
                return true
            }
        }
        setDownloadListener { url, _, _, _, _ ->
            mDownloadUrl = url
            DownloadUtil.getInstance().setListener(this).setUrl(url).download()
        }
    }

    private fun openOutside(url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            // If no app can open the URL, startActivity throws and a retry hint is shown instead.
            ToastView.toastInfo(context, context.getString(R.string.lk_str_url_error_and_retry_hint))
        }
    }

    fun withLoad(referer: String, payType: String, url: String) {
        // An empty referer loads the page without a Referer header.
        if (referer.isEmpty()) loadUrl(url) else loadUrl(url, mapOf("Referer" to referer))
    }

    override fun onDownloadSuccess(file: File?) {
        if (file == null) openOutside(mDownloadUrl) else
            ToastView.toastInfo(context, context.getString(R.string.lk_str_pay_image_saved, file.path))
    }

    override fun onDownloadFailed() {
        ToastView.toastInfo(context, context.getString(R.string.lk_str_pay_image_save_fail))
    }

    fun onDestroy() {
        onPayResult = null
        stopLoading()
        destroy()
    }
}
