/*
 * Sets up the SDK's shared services once and gives the rest of the code one place to reach them.
 * init() sets the toast style, third-party libraries, the HTTP interceptors and the crash and
 * tracking tools. initvs() sets up storage, page listening, AutoSize screen scaling and LitePal.
 * The AutoSize setup and its listener both use the four size helpers, which always report
 * landscape values. mLocale holds the current language, which the two language methods switch.
 */
package net.selvobex.lk.vena.hook

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.example.litepal.AppGlobals
import com.example.litepal.withKotlin.LitePal
import com.tencent.mmkv.MMKV
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.DefaultAutoAdaptStrategy
import me.jessyan.autosize.onAdaptListener
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.proxy.AuthProxy
import net.selvobex.lk.vena.catching.HttpsInter
import net.selvobex.lk.vena.catching.PageListen
import net.selvobex.lk.vena.charts.GamePartDelegate
import net.selvobex.lk.vena.extra_helper.af_support.KKLibUtil
import net.selvobex.lk.vena.extra_helper.point.AdjustLibUtil
import net.selvobex.lk.vena.extra_helper.third_auth.SevenPlayTwitterManager
import net.selvobex.lk.vena.funds.components.toasty.Toasty
import net.selvobex.lk.vena.funds.config_holder.StaticHolder
import net.selvobex.lk.vena.goods_deal.proxy.PaymentProxy
import net.selvobex.lk.vena.updating.VerReqProxy
import net.selvobex.lk.vena.util.GameParamDecrypt
import net.selvobex.lk.vena.util.crash.KKCrashUtils
import net.selvobex.lk.vena.window.xf.KXF
import okhttp3.logging.HttpLoggingInterceptor
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

object LKAccording {

    /**
     * Set to true at the start of init(), before any library is set up, and never reset, so init()
     * does its work at most once for the life of the process.
     */
    private var isInit = false

    private lateinit var mLocale: Locale

    init {
        // Runs when the object is first accessed. It takes the language the app has applied and
        // falls back to the system language when none is applied.
        mLocale = LanguageUtils.getAppliedLanguage() ?: LanguageUtils.getSystemLanguage()
    }

    @JvmStatic
    fun init() {
        // A second call returns here, so calling init() from several entry points is harmless.
        if (isInit)
            return
        isInit = true

        Toasty.Config.getInstance()
            .tintIcon(false)
            .allowQueue(true)
            .setRTL(true) // optional (icon is on the right)
            .setInfoTextColor(R.color.lk_white)
            .setInfoBgtColor(R.color.lk_cs_line)
            .apply()
        SevenPlayTwitterManager.getInstance().twitterInit()
        KKLibUtil.onInit()
        EmojiManager.install(GoogleEmojiProvider())
        // The interceptor is built here so that its level can be chosen before it is passed to the
        // configurator.
        val loggingInterceptor = HttpLoggingInterceptor()
        // BODY level logs full request and response bodies, headers included: only a debuggable
        // build logs them, a release build logs nothing.
        loggingInterceptor.level = if (AppUtils.isAppDebug()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // Settings are chained on the StaticHolder singleton and handed over by configure().
        // HttpsInter is added before the logging interceptor.
        getConfigurator().withInterceptors(HttpsInter(), loggingInterceptor)
            .withLoadingLayoutId(R.layout.lk_july_loader_layout)
            .withRequestWaitingMsgId(R.string.lk_july_state_layout_no_data)
            .setGameParamDecrypt(GameParamDecrypt())
            .configure()
        // getContext() reads the Application from AppGlobals, so that must already hold the
        // application when init() runs.
        KKCrashUtils.getInstance().init(getContext())
        AdjustLibUtil.getInstance().onInit()
    }

    fun initvs(mContext: Context) {
        MMKV.initialize(mContext)
        PageListen.get().initialize()
        AutoSize.initCompatMultiProcess(getContext())
        AutoSize.checkAndInit(getContext())
        // Scaling is based on width, and both the screen and the design sizes are in landscape
        // form. For example, a 1080x2340 portrait screen is set as width 2340 and height 1080.
        AutoSizeConfig.getInstance()
            .setCustomFragment(true)
            .setAutoAdaptStrategy(DefaultAutoAdaptStrategy())
            .setExcludeFontScale(true)
            .setBaseOnWidth(true)
            .setScreenHeight(onScreenHeight())
            .setScreenWidth(onScreenWidth())
            .setDesignWidthInDp(onDesignWidth())
            .setDesignHeightInDp(onDesignHeight())
            //适配监听
            .setOnAdaptListener(object : onAdaptListener {
                // Recomputes the sizes before each adaptation and restarts AutoSize, so a rotation
                // since the last activity is picked up.
                override fun onAdaptBefore(targetObject: Any?, activity: Activity?) {
                    val screenHeight: Int = onScreenHeight()
                    val screenWidth: Int = onScreenWidth()
                    val designHeight: Int = onDesignHeight()
                    val designWidth: Int = onDesignWidth()
                    AutoSizeConfig.getInstance().setScreenWidth(screenWidth)
                        .setScreenHeight(screenHeight)
                        .setDesignWidthInDp(designWidth)
                        .setDesignHeightInDp(designHeight)
                        .setBaseOnWidth(true)
                        .restart()
                }

                override fun onAdaptAfter(target: Any?, activity: Activity?) {
                }

                // Marks the layout as not vertical and then pushes the same landscape-normalized
                // sizes as onAdaptBefore.
                override fun onConfigurationChanged(newConfig: Configuration?) {
                    //系统切换横竖屏，用于处理旋转屏幕 ！！！
                    // 旋转屏幕处理
                    AutoSizeConfig.getInstance().setVertical(false)
                    val screenHeight: Int = onScreenHeight()
                    val screenWidth: Int = onScreenWidth()
                    val designHeight: Int = onDesignHeight()
                    val designWidth: Int = onDesignWidth()
                    AutoSizeConfig.getInstance().setScreenWidth(screenWidth)
                        .setScreenHeight(screenHeight)
                        .setDesignWidthInDp(designWidth)
                        .setDesignHeightInDp(designHeight)
                        .setBaseOnWidth(true)
                        .restart()
                }

            })
            .unitsManager
            .setSupportDP(true) //是否支持DP
            .setSupportSP(true) //是否支持SP
        LitePal.initialize()
        Utils.getApp()
    }

    @JvmStatic
    fun getConfigurator(): StaticHolder {
        return StaticHolder.instance
    }

    @JvmStatic
    fun getContext(): Application {
        return AppGlobals.getApplication()
    }

    /**
     * 用户事件分发统筹处理
     */
    @JvmStatic
    fun userEvent(): AuthProxy {
        return AuthProxy.getInstance()
    }

    @JvmStatic
    fun updateEvent(): VerReqProxy {
        return VerReqProxy.getInstance()
    }

    @JvmStatic
    fun onPaying(): PaymentProxy {
        return PaymentProxy.getInstance()
    }

    @JvmStatic
    fun onGameRole(): GamePartDelegate {
        return GamePartDelegate.getInstance()
    }

    @JvmStatic
    fun addProductConfig(vararg productIds: String) {
    }

    fun floatClick(
        mActivity: Activity,
        arg: String
    ) {
        KXF.getInstance().floatClick(mActivity, arg)
    }

    fun local(): Locale {
        return mLocale
    }

    ///设计图横屏时的高度
    fun onDesignHeight(): Int {
        // Taking the min of the two resource integers gives the same result whichever way round
        // they are defined. With 1920 and 1080 this returns 1080, and onDesignWidth returns 1920.
        return min(
            getContext().resources.getInteger(R.integer.lk_screen_height),
            getContext().resources.getInteger(R.integer.lk_screen_width)
        )
    }

    ///设计图横屏时的宽度
    fun onDesignWidth(): Int {
        return max(
            getContext().resources.getInteger(R.integer.lk_screen_height),
            getContext().resources.getInteger(R.integer.lk_screen_width)
        )
    }

    ///屏幕横屏时的实际高度
    fun onScreenHeight(): Int {
        // Uses min and max of the live screen size, so the result does not depend on the current
        // orientation. A 1080x2340 screen gives height 1080 and width 2340.
        return min(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())
    }

    ///屏幕横屏时的实际宽度
    fun onScreenWidth(): Int {
        return max(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())
    }

    @JvmStatic
    fun langEnglish() {
        // Returns early when US is already selected. Otherwise it stores US even if no apply is
        // needed, and calls applyLanguage only when LanguageUtils reports that US is not the
        // applied language yet.
        if (mLocale == Locale.US)
            return
        mLocale = Locale.US
        if (LanguageUtils.isAppliedLanguage(mLocale))
            return
        LanguageUtils.applyLanguage(mLocale, true)
    }

    @JvmStatic
    fun langChinese() {
        // Same flow as langEnglish, but with Locale.TRADITIONAL_CHINESE as the target.
        if (mLocale == Locale.TRADITIONAL_CHINESE)
            return
        mLocale = Locale.TRADITIONAL_CHINESE
        if (LanguageUtils.isAppliedLanguage(mLocale))
            return
        LanguageUtils.applyLanguage(mLocale, true)
    }

}
