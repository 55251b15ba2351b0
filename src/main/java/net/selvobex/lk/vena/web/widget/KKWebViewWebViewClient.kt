/*
 * Passes a WebView's page-start, page-finish and URL-override callbacks on to a delegate, so the
 * owning widget can handle them without subclassing WebViewClient. Start and finish run the base
 * class first, while the override decision comes only from the delegate.
 */
package net.selvobex.lk.vena.web.widget

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

interface KKWebViewWebViewClientDelegate {
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    fun onPageFinished(view: WebView?, url: String?)
    fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean
}

/**
 * Hands the page events to [KKWebView].
 */
class KKWebViewWebViewClient(private val mDelegate: KKWebViewWebViewClientDelegate) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        mDelegate.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        mDelegate.onPageFinished(view, url)
    }

    /**
     * The delegate's answer is returned unchanged; true tells the WebView not to load the request
     * itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        mDelegate.shouldOverrideUrlLoading(view, request)
}
