/*
 * Configures a script-enabled WebView that acts as its own page client, chrome client and download
 * listener, and decides where each navigation goes. Page start and finish callbacks keep a flag
 * that callers poll to learn when the page is ready. A URL containing pay_success.html ends the
 * activity with result 55, non-http links go to an outside app, and all other URLs load here. File
 * picks go through a lazily registered activity-result launcher, downloads open in a browser, and
 * onDestroy tears down the view, its script bridge and the launcher.
 */
package net.selvobex.lk.vena.web.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

class KKWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs),
    KKWebViewWebViewClientDelegate, KKWebViewWebChromeClientDelegate, DownloadListener {

    /**
     * Built at construction, so the view must be inflated with an Activity context or the cast
     * fails.
     */
    private var mWebViewJsTalking: WebViewJsTalking = WebViewJsTalking(context as Activity)

    // Passes the chooser intent through and hands back the result code and data intent as a map
    private val fileChooserContract = object : ActivityResultContract<Intent, Map<String, Any?>>() {
        override fun createIntent(context: Context, input: Intent): Intent = input

        override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Any?> =
            mapOf("resultCode" to resultCode, "intent" to intent)
    }
    /**
     * Registered on the first file pick and kept until onDestroy. The callback is replaced on
     * every pick, so each result goes to the newest request.
     */
    private var mFileChooserLauncher: ActivityResultLauncher<Intent>? = null
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * False from each page start until that page finishes.
     */
    private var isOnPageFinished = false


    companion object {
        const val androidObject = "androidObject"
    }

    init {
        settings.run {
            builtInZoomControls = true
            setSupportZoom(true)
            useWideViewPort = true
            savePassword = false
            javaScriptEnabled = true
            setDisplayZoomControls(false)
            setLoadWithOverviewMode(true)
            // Blocks http content inside https pages.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        // CookieManager is process-wide, so creating this view clears cookies for every WebView in
        // the app.
        clearCookies()

        webViewClient = KKWebViewWebViewClient(this)
        webChromeClient = KKWebViewWebChromeClient(this)
        setDownloadListener(this)

        // Page scripts reach the bridge as window.androidObject.
        addJavascriptInterface(mWebViewJsTalking, androidObject)
    }

    fun onNewJsTalking(mWebViewJsTalking: WebViewJsTalking) {
        // Reuses the same name, so it replaces the bridge added in init, and scripts see the new
        // interface from the next page load on.
        addJavascriptInterface(mWebViewJsTalking, androidObject)
    }

    private fun clearCookies() {
        CookieManager.getInstance().removeAllCookie()
    }

    fun withLoad(mUrl: String) {
        loadUrl(mUrl)
    }

    fun withLoad(mUrl: String, dataStr: String) {
        // mUrl only serves as the base for relative links, and the content comes from dataStr.
        loadDataWithBaseURL(mUrl, dataStr, "text/html", "UTF-8", null)
    }

    fun getOnPageFinished(): Boolean {
        return isOnPageFinished
    }

    /********************************************* webview delegate start *************************************/

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        isOnPageFinished = false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        isOnPageFinished = true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url.toString()
        val activity = context as Activity
        // The method always returns true, so the WebView never navigates by itself and http and
        // https URLs are reloaded here through loadUrl. A null request gives the text null, which
        // takes the non-http branch.
        when {
            // Matches anywhere in the URL, query included.
            url.contains("pay_success.html") -> {
                activity.apply {
                    setResult(55, Intent())
                    finish()
                }

                return true
            }
            !url.startsWith("http") -> {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).also {
                        // Lets schemes such as tel: open in another app. If no app handles the
                        // link, the exception is printed and the click is dropped.
                        it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
                view?.loadUrl(url)
            }
        }
        return true
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?,
    ): Boolean {

        val activity = (context as AppCompatActivity)
        mFilePathCallback = filePathCallback

        if (mFileChooserLauncher == null) {
            // Uses the registry directly rather than registerForActivityResult, so registration
            // works at any lifecycle stage, and that is why onDestroy must unregister it.
            mFileChooserLauncher = activity.activityResultRegistry.register("mWebView", fileChooserContract) {
                // Reads the field at result time, so only the latest callback receives the chosen
                // URIs, and a cancelled pick yields a null array from parseResult.
                mFilePathCallback?.let { callback ->
                    val resultCode = it["resultCode"] as Int
                    val intent = it["intent"] as Intent?
                    callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent))
                }
            }
        }

        mFileChooserLauncher?.launch(fileChooserParams?.createIntent())
        // Returning true tells the WebView that the callback will be answered.
        return true
    }

    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long,
    ) {
        val activity = context as Activity
        // Hands the download URL to a browser rather than fetching it here.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
        activity.startActivity(intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes the whole activity instead of going back in page history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            (context as Activity).finish()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    fun onDestroy() {
        // The view is hidden and emptied before destroy, and the script bridge and launcher are
        // released after it, so the view must not be used again.
        visibility = View.GONE
        removeAllViews()

        destroy()
        removeJavascriptInterface(androidObject)
        releaseAllWebViewCallback()

        mFileChooserLauncher?.unregister()
        mFileChooserLauncher = null
    }

    // Clears the static WebView config callback via reflection so it no longer holds a reference
    private fun releaseAllWebViewCallback() {
        try {
            // A missing class or field ends up in the catch and is only logged.
            val sConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback") ?: return
            sConfigCallback.isAccessible = true
            sConfigCallback.set(null, null)
        } catch (e: Exception) {
            Log.e("PayWebViewBroadPanel", "ActivityWebView.class::$e")
        }
    }

    /********************************************* webview delegate end *************************************/
}
