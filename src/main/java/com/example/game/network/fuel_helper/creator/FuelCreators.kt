/*
 * Subclasses only pick the HTTP method and choose a form body, a raw JSON body or a multipart
 * upload. All of them share one FuelManager whose client is OkHttpFuelClient and whose callbacks
 * are posted to the main thread. A caller adds params, then calls one async method, which sends at
 * once and hands an HttpResult to its success block, optionally behind a non-cancelable loading
 * dialog.
 */
package com.example.game.network.fuel_helper.creator

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.URLUtil
import com.blankj.utilcode.util.ActivityUtils
import com.example.game.network.callback.HttpFailure
import com.example.game.network.callback.HttpRespondDataWrapper
import com.example.game.network.callback.HttpResult
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.fuel_helper.FuelHelper
import com.example.game.network.fuel_helper.OkHttpFuelClient
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.extensions.jsonBody
import java.io.File
import java.util.concurrent.Executor

/**
 * A request being built: its url goes through FuelHelper's url wrapper (a relative one is joined
 * to the base URL), its params through the params encrypt. The answer is parsed through the
 * wrapper parse and handed back on the main thread: code 200 → success, another code → failure,
 * no answer → cancel.
 */
open class FuelCreator(url: String, private val method: Method, private val raw: Boolean = false) {
    /**
     * The wrapper runs once, here; fullUrl, params and toUrlString all use its result.
     */
    private val mUrl = FuelHelper.getInstance().getUrlWrapper(url)
    private val mParams = LinkedHashMap<String, Any>()

    /**
     * A null value is sent as an empty string; a repeated key keeps its first position and takes
     * the new value.
     */
    fun addParam(key: String, value: Any?) = apply { mParams[key] = value ?: "" }

    fun addParams(params: Map<String, Any?>?) = apply { params?.forEach { (k, v) -> addParam(k, v) } }

    /**
     * Only http and https urls are kept whole; otherwise exactly one slash joins base and path, so
     * base "B/" with "/login" gives "B/login".
     */
    private fun fullUrl() = if (URLUtil.isNetworkUrl(mUrl)) mUrl
    else FuelHelper.getInstance().baseUrl().trimEnd('/') + "/" + mUrl.trimStart('/')

    /**
     * The encrypter sees the wrapped url, not the one joined to the base, and the params in the
     * order they were added.
     */
    private fun params(): Map<String, Any> = FuelHelper.getInstance().getParamsEncrypt()?.onEncrypt(mUrl, mParams) ?: mParams

    /**
     * raw sends the params as one JSON body serialized by FuelHelper's Gson; otherwise Fuel gets
     * them as name-value pairs.
     */
    protected open fun request(url: String, params: Map<String, Any>): Request = if (raw)
        manager.request(method, url).jsonBody(FuelHelper.getInstance().getGson().toJson(params))
    else manager.request(method, url, params.toList())

    /** The url with the encrypted params (its own query's too) as its query, for pages opened outside Fuel. */
    fun toUrlString(): String {
        val uri = Uri.parse(fullUrl())
        // Query params already in the url are copied into mParams without replacing added ones,
        // and they stay there for later requests from this creator.
        uri.queryParameterNames.forEach { mParams.getOrPut(it) { uri.getQueryParameter(it) ?: "" } }
        return uri.buildUpon().clearQuery()
            .apply { params().forEach { (k, v) -> appendQueryParameter(k, v.toString()) } }.build().toString()
    }

    fun webUrl() = toUrlString()

    /**
     * This overload never shows the loader. A 200 answer with no data gives raw "" and null data,
     * so only successRaw blocks run.
     */
    fun <T> asyncObj(
        mContext: Context? = null, modulesClazz: ModulesClazz<T>, success: HttpResult<T>.(HttpResult<T>) -> Unit
    ) = async(mContext, false, success) { wrapper, _ ->
        wrapper.data()?.let { HttpResult(FuelHelper.getInstance().getGson().fromJson(it, modulesClazz.clazz)) }
            ?: HttpResult(raw = "")
    }

    fun <T> asyncObj(clazz: ModulesClazz<T>, success: HttpResult<T>.(HttpResult<T>) -> Unit) =
        asyncObj(null, clazz, success)

    fun <T> asyncObj(
        mClazz: ModulesClazz<T>, showLoading: Boolean = false, success: HttpResult<T>.(HttpResult<T>) -> Unit
    ) = async(null, showLoading, success) { wrapper, _ ->
        wrapper.data()?.let { HttpResult(FuelHelper.getInstance().getGson().fromJson(it, mClazz.clazz)) }
            ?: HttpResult(raw = "")
    }

    /** success gets the answer's data as JSON text (the whole answer when raw). */
    fun asyncJsonString(
        mContext: Context? = null, showLoading: Boolean = false, raw: Boolean = false,
        success: HttpResult<String>.(HttpResult<String>) -> Unit
    ) = async(mContext, showLoading, success) { wrapper, body ->
        HttpResult(raw = if (raw) body else wrapper.data() ?: "")
    }

    private fun <T> async(
        mContext: Context?, showLoading: Boolean, success: HttpResult<T>.(HttpResult<T>) -> Unit,
        parse: (HttpRespondDataWrapper, String) -> HttpResult<T>
    ) {
        // Without a context the top activity hosts the dialog; loader gives null for a
        // non-activity or a finishing one.
        val loader = if (showLoading) loader(mContext ?: ActivityUtils.getTopActivity()) else null
        // Only an activity passed in explicitly is checked for destruction; the dialog is
        // dismissed either way.
        val deliver = { result: HttpResult<T> ->
            loader?.dismiss()
            // An answer for a screen that is gone is dropped.
            if (!(mContext is Activity && mContext.isDestroyed)) result.success(result)
        }
        try {
            // Fuel's callback runs on the main thread through manager's executor, so deliver
            // always runs there.
            request(fullUrl(), params()).responseString { _, _, result ->
                deliver(result.fold({ body ->
                    try {
                        val wrapper = FuelHelper.getInstance().getWrapperParse().onWrapperParse(body)
                        if (wrapper.code() == 200) parse(wrapper, body) else HttpResult(failure = HttpFailure(wrapper.code(), wrapper.msg()))
                    } catch (e: Exception) {
                        // Any error from the wrapper parse or from parse, such as bad JSON for the
                        // model class, becomes code -1 with FuelHelper's data message.
                        HttpResult(failure = HttpFailure(-1, FuelHelper.getInstance().dataMsg()))
                    }
                }, { error ->
                    val status = error.response.statusCode
                    // An HTTP error status such as 500 becomes HttpFailure(500, its message); no
                    // status at all means no answer, which is reported as cancelled.
                    if (status > 0) HttpResult(failure = HttpFailure(status, error.response.responseMessage))
                    else HttpResult(cancelled = true)
                }))
            }
        } catch (e: Exception) {
            // A url that cannot be built never reaches the network.
            main.post { deliver(HttpResult(cancelled = true)) }
        }
    }

    private fun loader(context: Context?): Dialog? = (context as? Activity)?.takeUnless { it.isFinishing }?.let {
        Dialog(it).apply {
            setContentView(FuelHelper.getInstance().loaderLayout())
            setCancelable(false)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            show()
        }
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())
        /**
         * One manager serves every creator, so all their callbacks go through main.
         */
        internal val manager = FuelManager().apply {
            client = OkHttpFuelClient
            callbackExecutor = Executor { main.post(it) }
        }
    }
}

class FuelPostCreator(url: String) : FuelCreator(url, Method.POST)

class FuelPostRawCreator(url: String) : FuelCreator(url, Method.POST, true)

class FuelGetCreator(url: String) : FuelCreator(url, Method.GET)

class FuelPutCreator(url: String) : FuelCreator(url, Method.PUT)

class FuelPutRawCreator(url: String) : FuelCreator(url, Method.PUT, true)

class FuelDeleteCreator(url: String) : FuelCreator(url, Method.DELETE)

/**
 * A plain GET; its result arrives as text like any other.
 */
class FuelDownloadCreator(url: String) : FuelCreator(url, Method.GET)

/** A multipart post of the params and each added file (part name "file"). */
open class FuelUpLoadCreator(url: String) : FuelCreator(url, Method.POST) {
    private val mFiles = ArrayList<File>()

    fun file(path: String) = apply { mFiles.add(File(path)) }

    override fun request(url: String, params: Map<String, Any>): Request =
        manager.upload(url, Method.POST, params.toList()).apply { mFiles.forEach { add(FileDataPart(it, "file")) } }
}

/**
 * Adds nothing to FuelUpLoadCreator; several file() calls already send several parts.
 */
class FuelUpLoadMultiCreator(url: String) : FuelUpLoadCreator(url)
