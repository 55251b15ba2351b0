/*
 * Forwards the WebView's file chooser request to a delegate, whose Boolean result tells the
 * WebView whether the request is handled.
 */
package net.selvobex.lk.vena.web.widget

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * When it returns true, the implementer must later answer through filePathCallback, as
 * WebChromeClient requires.
 */
interface KKWebViewWebChromeClientDelegate {
    fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?,
    ): Boolean
}

/**
 * Hands the page's file choosing to [KKWebView].
 */
class KKWebViewWebChromeClient(private val mDelegate: KKWebViewWebChromeClientDelegate) : WebChromeClient() {

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?,
    ): Boolean = mDelegate.onShowFileChooser(webView, filePathCallback, fileChooserParams)
}
