/*
 * Keeps app-wide settings in one key-value map inside a lazily created singleton and hands them to
 * the FuelHelper network client. Callers chain the public with* setters, each of which stores a
 * value and returns the same instance, and then call configure. The first configure fills in the
 * game id, key and encrypted base URL from AppInfo, decrypts that URL and marks the map ready.
 * Every configure call then pushes the base URL, interceptors, loading layout, waiting text, URL
 * prefixing and parameter encryption into FuelHelper. Getters read the map and fall back to
 * AppInfo or fixed defaults when a key is absent.
 */
package net.selvobex.lk.vena.funds.config_holder

import android.content.Context
import android.util.ArrayMap
import android.webkit.URLUtil

import androidx.annotation.LayoutRes

import com.blankj.utilcode.util.AppUtils
import com.example.game.network.callback.ParamsEncrypt
import com.example.game.network.callback.UrlWrapper
import com.example.game.network.cookie.JaCookieStore
import com.example.game.network.fuel_helper.FuelHelper

import java.io.File

import kotlin.jvm.JvmStatic

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.data_config.GameApiModel
import net.selvobex.lk.vena.funds.util.ApiCrypter
import net.selvobex.lk.vena.funds.util.AppInfo
import net.selvobex.lk.vena.funds.util.GameConfigBean
import net.selvobex.lk.vena.funds.util.GameConfigHolder
import net.selvobex.lk.vena.funds.util.JueParamDecrypt
import net.selvobex.lk.vena.funds.util.KKPreference
import net.selvobex.lk.vena.funds.util.LuContext
import net.selvobex.lk.vena.funds.util.MD5Util
import net.selvobex.lk.vena.funds.util.MenuButtonReadSatuWrapper

import okhttp3.CookieJar
import okhttp3.Interceptor

class StaticHolder private constructor() {

    companion object {

        @JvmStatic
        val instance: StaticHolder
            get() = Holder.INSTANCE
    }

    /**
     * The JVM initializes this nested object only on the first read of instance, so the single
     * StaticHolder is created lazily and only once.
     */
    private object Holder {

        val INSTANCE = StaticHolder()
    }

    /**
     * Holds values of mixed types keyed by StaticHolderKeys entries; readers cast them back, so
     * each key must be stored with the type its getter expects.
     */
    private val mConfigs = ArrayMap<Any, Any?>()
    /**
     * This one list is appended to by withInterceptor and withInterceptors and stored under
     * ApiInterceptor; repeated calls accumulate, and an interceptor added twice appears twice.
     */
    private val apiInterceptors = ArrayList<Interceptor>()
    /**
     * Set through setGameParamDecrypt; when it is null, each encryption call builds a new
     * JueParamDecrypt.
     */
    private var mDecrypt: JueParamDecrypt? = null

    private fun checkConfiguration() {
        val ready = mConfigs[StaticHolderKeys.CONFIG_READY] as Boolean? ?: false
        if (!ready) {
            throw RuntimeException("Configuration is not ready,call configure")
        }
    }

    fun isReady(): Boolean {
        return mConfigs[StaticHolderKeys.CONFIG_READY] as Boolean? ?: false
    }

    private fun withGameId(gameId: String): StaticHolder {
        mConfigs[StaticHolderKeys.GameId] = gameId
        return this
    }

    private fun withGameKey(gameKey: String): StaticHolder {
        mConfigs[StaticHolderKeys.GameKey] = gameKey
        return this
    }

    fun withInitReFreshToken(mInitReFreshToken: Boolean): StaticHolder {
        mConfigs[StaticHolderKeys.InitReFreshToken] = mInitReFreshToken
        return this
    }

    fun withReFreshTokenOver(mReFreshTokenOver: Boolean): StaticHolder {
        mConfigs[StaticHolderKeys.ReFreshTokenOver] = mReFreshTokenOver
        return this
    }

    private fun withGameBaseUrlCrypt(gameBaseUrl: String): StaticHolder {
        mConfigs[StaticHolderKeys.GameBaseUrlCrypt] = gameBaseUrl
        return this
    }

    private fun withGameBaseUrl(mBaseUrl: String): StaticHolder {
        mConfigs[StaticHolderKeys.GameBaseUrl] = mBaseUrl
        return this
    }

    fun withGameApiUrl(mGameApiUrl: GameApiModel?): StaticHolder {
        mConfigs[StaticHolderKeys.GameApiUrl] = mGameApiUrl
        return this
    }

    fun withGameBackground(mGameBackground: GameConfigBean?): StaticHolder {
        // Also publishes the bean to GameConfigHolder, so both places hold the same reference,
        // including null.
        GameConfigHolder.instance.config = mGameBackground
        mConfigs[StaticHolderKeys.GameBackground] = mGameBackground
        return this
    }

    fun withGameMsgRead(mWrapper: MenuButtonReadSatuWrapper?): StaticHolder {
        mConfigs[StaticHolderKeys.GameMsgRead] = mWrapper
        return this
    }

    fun withInterceptor(interceptor: Interceptor): StaticHolder {
        apiInterceptors.add(interceptor)
        mConfigs[StaticHolderKeys.ApiInterceptor] = apiInterceptors
        return this
    }

    fun withInterceptors(vararg interceptors: Interceptor): StaticHolder {
        for (interceptor in interceptors) {
            apiInterceptors.add(interceptor)
        }
        mConfigs[StaticHolderKeys.ApiInterceptor] = apiInterceptors
        return this
    }

    fun withLoadingLayoutId(layoutId: Int): StaticHolder {
        mConfigs[StaticHolderKeys.GameLoadingLayout] = layoutId
        return this
    }

    fun withRequestWaitingMsgId(mRequestWaitingMsgId: Int): StaticHolder {
        mConfigs[StaticHolderKeys.GameRequestWaiting] = mRequestWaitingMsgId
        return this
    }

    /**
     * Returns null for a missing key or a stored null. Because T is reified the cast is checked,
     * so a value of another type throws ClassCastException, though generic arguments such as a
     * List's element type are not checked.
     */
    private inline fun <reified T> getConfiguration(key: Any): T? {
        if (mConfigs[key] == null) {
            return null
        }
        return mConfigs[key] as T?
    }

    private fun getBaseUrl(urlCrypt: String): String {
        // The key is the reversed MD5 of the game id, and the IV is the 16 characters at indices
        // 12 through 27 of the reversed MD5 of the game key. Both are computed from the id and key
        // current at call time.
        val decryptKey = MD5Util.toMd5(getGameId()).reversed()
        val decryptIv = MD5Util.toMd5(gameKey).reversed().substring(12, 28)
        return ApiCrypter.decrypt(urlCrypt, decryptKey, decryptIv)
    }

    /**
     * A stored URL wins; until onDefaultConfigure stores one, each read decrypts AppInfo's
     * encrypted URL again.
     */
    private val baseUrl: String
    get() = getConfiguration(StaticHolderKeys.GameBaseUrl) ?:onBaseUrl()

    /**
     * Unset refresh flags read as false.
     */
    val initReFreshToken: Boolean
    get() = getConfiguration(StaticHolderKeys.InitReFreshToken)?: false

    val reFreshTokenOver: Boolean
    get() = getConfiguration(StaticHolderKeys.ReFreshTokenOver)?: false


    private fun onBaseUrl(): String {
        return getBaseUrl(AppInfo.baseUrlCrypt())
    }

    fun getLoadingLayoutId(
            @LayoutRes defaultLoadId: Int
    ): Int {
        // Returns the stored layout only if withLoadingLayoutId was called, and the caller's
        // default otherwise.
        return getConfiguration(StaticHolderKeys.GameLoadingLayout)
                ?: defaultLoadId
    }

    private fun getRequestWaitingMsgId(): Int {
        return getConfiguration(StaticHolderKeys.GameRequestWaiting)
                ?: R.string.g_base_state_layout_no_data
    }

    fun getGameBackground(): GameConfigBean? {
        return getConfiguration<GameConfigBean>(StaticHolderKeys.GameBackground)
    }

    fun getGameReadSatu(): MenuButtonReadSatuWrapper? {
        return getConfiguration<MenuButtonReadSatuWrapper>(StaticHolderKeys.GameMsgRead)
    }

    fun getGameApiUrl(): GameApiModel? {
        return getConfiguration(StaticHolderKeys.GameApiUrl)
    }

    private fun getInterceptors(): List<Interceptor> {
        return getConfiguration(StaticHolderKeys.ApiInterceptor) ?: emptyList()
    }

    /**
     * Defaults are filled only on the first call. Later calls keep the stored values but rebuild
     * the FuelHelper setup each time, so settings changed after the first call take effect on the
     * next configure.
     */
    fun configure() {
        if (!isReady()) {
            onDefaultConfigure()
            mConfigs[StaticHolderKeys.CONFIG_READY] = true
        }
        // Reads baseUrl after onDefaultConfigure, so on the first call the decrypted URL has
        // already been stored.
        FuelHelper.getInstance()
                .withBaseUrl(baseUrl)
                .withInterceptors(*(getInterceptors().toTypedArray())) // 自定义拦截器
                .withLoaderLayout(getLoadingLayoutId(R.layout.g_baes_july_load_view))
                .withDataMsg(LuContext.getContext().getString(getRequestWaitingMsgId()))
                .setUrlWrapper(object : UrlWrapper {
                    override fun onUrlWrapper(url: String): String {
                        return urlWrapper(url)
                    }
                })
                .setParamsEncrypt(object : ParamsEncrypt {
                    override fun onEncrypt(url: String, param: Map<String, Any>): Map<String, Any>? {
                        // Uses mDecrypt when it is set, and falls back to a fresh JueParamDecrypt
                        // when mDecrypt is null or returns null.
                        return mDecrypt?.onEncrypt(url,param)?:JueParamDecrypt().onEncrypt(url,param)
                    }
                })
    }

    /**
     * The game id and key are stored before getBaseUrl runs, because it derives the decryption key
     * and IV from them.
     */
    private fun onDefaultConfigure() {
        withGameId(getGameId())
        withGameKey(gameKey)
        val baseUrlCrypt = getBaseUrlCrypt()
        withGameBaseUrlCrypt(baseUrlCrypt)
        withGameBaseUrl(getBaseUrl(baseUrlCrypt))
    }

    val gameKey: String
        get() = getConfiguration(StaticHolderKeys.GameKey) ?: AppInfo.gameKey()

    fun getGameId(): String {
        return getConfiguration(StaticHolderKeys.GameId) ?: AppInfo.gameId()
    }

    private fun getBaseUrlCrypt(): String {
        return getConfiguration(StaticHolderKeys.GameBaseUrlCrypt) ?: AppInfo.baseUrlCrypt()
    }

    fun getCheckBoxAppInstalled(context: Context): Boolean {
        return AppUtils.isAppInstalled(AppInfo.boxPackageName())
    }

    /**
     * Absolute http or https URLs are returned unchanged. Any other string, such as a relative
     * path, is prefixed with the stored GameApiModel url when one is set, and is returned as is
     * otherwise.
     */
    fun urlWrapper(url: String?): String {
        val gameApiUrl: GameApiModel? = getGameApiUrl()
        if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
            if (gameApiUrl != null) {
                return gameApiUrl.url + url
            }
            return url.toString()
        }
        return url ?: ""
    }

    /**
     * Returns a stored CookieJar when present; otherwise it creates a new JaCookieStore over a
     * SevenW folder in the external cache directory on every call.
     */
    fun cookieJar(): CookieJar {
        return getConfiguration<CookieJar>(StaticHolderKeys.COOKIEJAR) ?: JaCookieStore(File(LuContext.getContext().externalCacheDir, "SevenW"))
    }

    // App Boolean 状态存取
    fun isFirstLaunched(): Boolean {
        // Reads true when the flag was never stored, so a fresh install counts as a first launch.
        return KKPreference.getInstance().getAppFlag("isFirstLaunched", true)
    }

    fun firstLaunched(isFirstLaunched: Boolean) {
        KKPreference.getInstance().setAppFlag("isFirstLaunched", isFirstLaunched)
    }

    /**
     * Takes effect on the next parameter encryption without another configure call, because the
     * ParamsEncrypt object reads mDecrypt at call time.
     */
    fun setGameParamDecrypt(mDecrypt: JueParamDecrypt?): StaticHolder {
        this.mDecrypt = mDecrypt
        return this
    }
}
