/*
 * A single shared holder for HTTP client settings, plus entry points that start each kind of
 * request. Each request method only wraps the url in a new creator object. Settings live in one
 * ArrayMap keyed by ConfigRequest constants, and three nullable hooks handle url rewriting,
 * response parsing and parameter encryption. The with* and set* methods write this state and
 * return the same instance, so calls can be chained. The getters read the state back and
 * substitute defaults from resources or FuelGlobals' context when a key is absent.
 */
package com.example.game.network.fuel_helper

import android.util.ArrayMap
import com.example.game.network.callback.HttpRespondDataWrapper
import com.example.game.network.callback.HttpRespondDataWrapperParse
import com.example.game.network.callback.ParamsEncrypt
import com.example.game.network.callback.UrlWrapper
import com.example.game.network.config.ConfigRequest
import com.example.game.network.cookie.JaCookieStore
import com.example.game.network.entiy.CommonEntity
import com.example.game.network.fuel_helper.creator.FuelUpLoadMultiCreator
import com.example.game.network.fuel_helper.creator.FuelDeleteCreator
import com.example.game.network.fuel_helper.creator.FuelDownloadCreator
import com.example.game.network.fuel_helper.creator.FuelGetCreator
import com.example.game.network.fuel_helper.creator.FuelPostCreator
import com.example.game.network.fuel_helper.creator.FuelPostRawCreator
import com.example.game.network.fuel_helper.creator.FuelPutCreator
import com.example.game.network.fuel_helper.creator.FuelPutRawCreator
import com.example.game.network.fuel_helper.creator.FuelUpLoadCreator
import com.example.game.network.fuel_helper.fuel_context.FuelGlobals
import com.example.game.network.fuel_helper.request.FuelHelperIdeal
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import net.selvobex.lk.vena.R
import okhttp3.CookieJar
import okhttp3.Interceptor
import java.io.File

/**
 * Covers the unchecked generic cast in getConfiguration.
 */
@Suppress("UNCHECKED_CAST")
class FuelHelper private constructor() : FuelHelperIdeal {
    /**
     * Holds values of mixed types (String, Int, the interceptor list), and each getter casts back
     * to the type its setter stored.
     */
    private val mConfigs = ArrayMap<Any, Any>()
    /**
     * Grows across calls and is never cleared, so an interceptor added twice is held twice.
     */
    private val apiInterceptors = ArrayList<Interceptor>()
    private var mUrlWrapper: UrlWrapper? = null
    private var mWrapperParse: HttpRespondDataWrapperParse? = null
    private var mParamsEncrypt: ParamsEncrypt? = null

    /**
     * The request methods build a creator bound to the url and read no configuration here.
     */
    override fun post(url: String): FuelPostCreator {
        return FuelPostCreator(url)
    }

    override fun postRaw(url: String): FuelPostRawCreator {
        return FuelPostRawCreator(url)
    }

    override fun getReq(url: String): FuelGetCreator {
        return FuelGetCreator(url)
    }


    override fun put(url: String): FuelPutCreator {
        return FuelPutCreator(url)
    }

    override fun putRaw(url: String): FuelPutRawCreator {
        return FuelPutRawCreator(url)
    }

    override fun delete(url: String): FuelDeleteCreator {
        return FuelDeleteCreator(url)
    }

    override fun download(url: String): FuelDownloadCreator {
        return FuelDownloadCreator(url)
    }

    override fun upload(url: String): FuelUpLoadCreator {
        return FuelUpLoadCreator(url)
    }

    override fun upLoadMulti(url: String): FuelUpLoadMultiCreator {
        return FuelUpLoadMultiCreator(url)
    }

    /**
     * The cast is erased, so a value stored with the wrong type fails with ClassCastException
     * where the caller uses it, not inside this method.
     */
    private fun <T> getConfiguration(key: Any): T? {
        return mConfigs[key]?.let { it as T }
    }

    /**
     * With no COOKIEJAR set, every call builds a new store whose file name carries the current
     * millisecond time, so two calls give two different files.
     */
    fun cookieJar(): CookieJar {
        val value = getConfiguration<CookieJar>(ConfigRequest.COOKIEJAR)
        // Without a configured jar, fall back to a file-backed store in the cache directory
        return value ?: JaCookieStore(
            File(FuelGlobals.instance.context.cacheDir, "SevenW_${System.currentTimeMillis()}")
        )
    }

    fun withInterceptor(interceptor: Interceptor): FuelHelper {
        apiInterceptors.add(interceptor)
        // Puts the same list object in the map, so later additions also show through
        // getInterceptors.
        mConfigs[ConfigRequest.ApiInterceptor] = apiInterceptors
        return this
    }

    fun withInterceptors(vararg interceptors: Interceptor): FuelHelper {
        for (interceptor in interceptors) {
            apiInterceptors.add(interceptor)
        }
        mConfigs[ConfigRequest.ApiInterceptor] = apiInterceptors
        return this
    }

    /**
     * Returns the live list held in the map, not a copy, or an empty list if no interceptor was
     * ever added.
     */
    fun getInterceptors(): List<Interceptor> {
        return getConfiguration<List<Interceptor>>(ConfigRequest.ApiInterceptor) ?: emptyList()
    }


    fun withBaseUrl(baseUrl: String): FuelHelper {
        mConfigs[ConfigRequest.BaseUrl] = baseUrl
        return this
    }

    fun baseUrl(): String {
        // An empty string when no base url was set.
        return getConfiguration<String>(ConfigRequest.BaseUrl) ?: ""
    }

    fun withDecApiUrl(decApiUrl: String): FuelHelper {
        mConfigs[ConfigRequest.DecApiUrl] = decApiUrl
        return this
    }

    fun decUrl(): String {
        return getConfiguration<String>(ConfigRequest.DecApiUrl) ?: ""
    }

    fun withDataMsg(dataMsg: String): FuelHelper {
        mConfigs[ConfigRequest.DataMsg] = dataMsg
        return this
    }


    fun dataMsg(): String {
        // The fallback is read from a string resource on every call and needs the context in
        // FuelGlobals to be ready.
        return getConfiguration<String>(ConfigRequest.DataMsg)
            ?: FuelGlobals.instance.context.getString(R.string.flue_data_exception)
    }


    fun withLoaderLayout(loaderLayout: Int): FuelHelper {
        mConfigs[ConfigRequest.LoaderLayout] = loaderLayout
        return this
    }


    fun loaderLayout(): Int {
        // Falls back to the bundled loader layout id.
        return getConfiguration<Int>(ConfigRequest.LoaderLayout) ?: R.layout.loader_layout
    }

    fun getUrlWrapper(url: String): String {
        // With no wrapper set, the url is returned unchanged.
        return mUrlWrapper?.onUrlWrapper(url) ?: url
    }

    /**
     * When no parser is set, a new anonymous default is built on each call.
     */
    fun getWrapperParse(): HttpRespondDataWrapperParse {
        // Default parser maps the response body onto CommonEntity
        return mWrapperParse ?: object : HttpRespondDataWrapperParse {
            override fun onWrapperParse(json: String): HttpRespondDataWrapper {
                return getGson().fromJson(json, CommonEntity::class.java)
            }
        }
    }

    fun getGson(): Gson {
        // Builds a new Gson on every call. serializeNulls writes null fields as JSON null, and
        // disableHtmlEscaping leaves characters such as < and = unescaped.
        return GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    }

    fun getParamsEncrypt(): ParamsEncrypt? {
        return mParamsEncrypt
    }

    /**
     * Passing null clears an earlier hook; the other two setters behave the same way.
     */
    fun setParamsEncrypt(paramsEncrypt: ParamsEncrypt?): FuelHelper {
        this.mParamsEncrypt = paramsEncrypt
        return this
    }

    fun setUrlWrapper(urlWrapper: UrlWrapper?): FuelHelper {
        this.mUrlWrapper = urlWrapper
        return this
    }

    fun setWrapperParse(wrapperParse: HttpRespondDataWrapperParse?): FuelHelper {
        this.mWrapperParse = wrapperParse
        return this
    }

    companion object {
        private var mHelper: FuelHelper? = null

        @JvmStatic
        fun getInstance(): FuelHelper {
            // Created on the first call and reused after that; the private constructor leaves this
            // as the only way to get an instance.
            if (mHelper == null) {
                mHelper = FuelHelper()
            }
            return mHelper!!
        }
    }
}
