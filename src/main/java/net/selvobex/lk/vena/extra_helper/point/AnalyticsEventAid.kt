/*
 * Sends app events such as sign-up, login, first open, user ids, role creation and purchases to
 * both Firebase Analytics and Adjust. Each Adjust event gets its token by looking up the event
 * name in a name-to-token list. That list is first loaded from the JSON cached under ADJUST_TAG,
 * and addAdjustGameAppEventList extends or overwrites it and writes it back to the cache. Public
 * event methods build a bundle and an AdjustEvent and pass them to onLogEventFirebase and
 * onLogEventAdjust. Callers reach it through a shared instance created on first use.
 */
package net.selvobex.lk.vena.extra_helper.point

import android.os.Bundle
import android.util.Log

import androidx.core.os.bundleOf

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.firebase.analytics.FirebaseAnalytics

import ikidou.reflect.TypeBuilder

import java.util.Currency
import java.util.Locale

import net.selvobex.lk.vena.funds.util.ACache
import net.selvobex.lk.vena.hook.LKAccording

// 游戏发行 用户注册事件 统计辅助类
// 游戏登录事件
// 游戏用户下单事件
class AnalyticsEventAid private constructor() {
    /**
     * Created when the first event is logged, not at construction.
     */
    private val mFirebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(LKAccording.getContext())
    }
    /**
     * onAdjustToken uses the first entry whose name matches, so entry order matters when names
     * repeat.
     */
    private val mAdjustEvenTokenList = mutableListOf<AdjustTokenBean>()

    // 读取缓存的事件token
    init {
        // A missing or empty cache leaves the list empty, and no lookup finds a token until
        // addAdjustGameAppEventList runs.
        val tempToken = ACache.get().getAsString(ADJUST_TAG)
        if (!tempToken.isNullOrEmpty()) {
            // TypeBuilder builds the generic type List<AdjustTokenBean>, so Gson yields beans
            // rather than untyped maps.
            val adjustEvenTempList: List<AdjustTokenBean> = GsonUtils.fromJson(
                tempToken,
                TypeBuilder.newInstance(List::class.java).beginSubType(AdjustTokenBean::class.java)
                    .endSubType().build()
            )
            mAdjustEvenTokenList.addAll(adjustEvenTempList)
        }
    }

    companion object {
        private const val ADJUST_TAG = "adjust_tag"
        private const val TAG = "AnalyticsEventAid"
        private var mInstance: AnalyticsEventAid? = null
        /**
         * This is the currency code for Locale.US, which is USD. It is used on every purchase
         * revenue and in the click_purchase_dialog money parameter.
         */
        private val unit = Currency.getInstance(Locale.US).currencyCode ?: ""

        @JvmStatic
        val instance: AnalyticsEventAid get() {
            return mInstance ?: AnalyticsEventAid().apply {
                mInstance = this
            }
        }
    }

    // region 事件触发

    // 注册账号
    fun gameSigIn() {
        onLogEventFirebase(
            "sign_up",
            bundleOf("success" to true)
        )
        onLogEventAdjust(AdjustEvent(onAdjustToken("sign_up")))
    }

    // 用户登陆
    fun inLogin() {
        onLogEventFirebase(
            "login",
            bundleOf("success" to true),
        )
        onLogEventAdjust(AdjustEvent(onAdjustToken("login")))
    }

    // 必须的 第一次打开应用
    fun openFirst() {
        val eventName = "first_open"
        Log.d(TAG, "openFirst eventName: $eventName")
        onLogEventFirebase(
            eventName, bundleOf(
                "success" to true,
                "item_id" to DeviceUtils.getUniqueDeviceId(),
                "item_name" to System.currentTimeMillis().toString(),
                "content_type" to "time"
            )
        )
        onLogEventAdjust(AdjustEvent(onAdjustToken(eventName)).apply {
            // The device id serves as the deduplication id, so Adjust can discard a repeated
            // first_open from the same device.
            deduplicationId = DeviceUtils.getUniqueDeviceId()
        })
    }

    // 设置 中心平台用户的uid
    fun userId(userId: String) {
        onLogEventFirebase(
            "userid",
            bundleOf("success" to true, "value" to userId)
        )
        // The uid goes to Adjust as callback parameter userId and to Firebase as value.
        val mAdjustEvent = AdjustEvent(onAdjustToken("userid"))
        mAdjustEvent.addCallbackParameter("userId", userId)
        onLogEventAdjust(mAdjustEvent)
    }

    // 绑定 中心平台用户的uid
    fun purchaseUser(userId: String) {
        onLogEventFirebase(
            "purchase_user",
            bundleOf("success" to true, "value" to userId)
        )
        val mAdjustEvent = AdjustEvent(onAdjustToken("purchase_user"))
        mAdjustEvent.addCallbackParameter("userId", userId)
        onLogEventAdjust(mAdjustEvent)
    }

    // 创建角色
    fun createRoleEvent() {
        onLogEventFirebase("create_game_role")
        onLogEventAdjust(AdjustEvent(onAdjustToken("create_game_role")))
    }

    fun roleEvent(level: String) {
    }

    // 推送支付信息
    fun recharge(pid: String, money: String, payType: String) {
        // 推送用户付款信息
        val value = moneyValue(money)
        // moneyValue turns an unparseable string into 0.0, so both bad and zero amounts send
        // nothing to either service. For example, 9.99 is sent, while abc becomes 0.0 and returns
        // here.
        if (value == 0.0) return
        val bundle = bundleOf(
            "value" to value,
            "content_type" to payType,
            "currency" to unit
        )
        // Adjust receives the order id pid and the revenue in unit first. Firebase then receives
        // the same amount as a purchase event.
        onLogEventAdjust(AdjustEvent(onAdjustToken("purchase")).apply {
            orderId = pid
            setRevenue(value, unit)
        })
        // 推送用户付款信息
        onLogEventFirebase("purchase", bundle)
    }

    // 将金额转换成浮点数
    private fun moneyValue(money: String): Double {
        // Any parse failure, such as abc or 1,5, maps to 0.0.
        return try {
            money.toDouble()
        } catch (e: Exception) {
            0.0
        }
    }


    // 发起支付
    fun clickPayDialog(money: String) {
        // 推送用户的日志
        if (money.isEmpty()) return
        // Only an empty string is rejected here, and the amount is not parsed. For example, money
        // 5 gives Adjust money_value 5_USD and gives Firebase value 5.
        var mEventName = "click_purchase_dialog"
        onLogEvent(
            mEventName,
            AdjustEvent(onAdjustToken(mEventName)).apply {
                addCallbackParameter("money_value", "${money}_$unit")
            },
            bundleOf("success" to true, "value" to money)
        )
    }

    fun clickFloating() {
    }

    // endregion
    // region 事件调用分类
    private fun onAdjustToken(mEventName: String): String {
        Log.d(TAG, "onAdjustToken_mEventName: $mEventName")
        Log.d(TAG, "onAdjustToken_mAdjustEvenTokenList: $mAdjustEvenTokenList")
        // Returns the token of the first entry whose name equals the event name. When none
        // matches, it falls back to an empty token, and callers build the AdjustEvent with it
        // anyway.
        return mAdjustEvenTokenList.find {
            it.name == mEventName
        }.also {
            Log.d(TAG, "onAdjustToken_token: ${it?.token ?: ""}")
        }?.token ?: ""
    }

    // 添加自定义的 事件token
    fun addAdjustGameAppEventList(list: List<AdjustTokenBean>) {
        // A list overwrites tokens for names already held; names not yet held are added, so the
        // first list is taken whole.
        mAdjustEvenTokenList.forEachIndexed { index, bean1 ->
            list.forEach { bean2 ->
                if (bean1.name == bean2.name) {
                    // Setting an element by index is not a structural change, so it is allowed
                    // during the iteration. If list holds a name twice, its later entry wins.
                    mAdjustEvenTokenList[index] = bean2
                }
            }
        }
        // The filter runs before addAll changes the list, so new names are checked only against
        // entries held before this call. A new name repeated inside list is therefore added more
        // than once.
        mAdjustEvenTokenList.addAll(list.filter { bean2 -> mAdjustEvenTokenList.none { it.name == bean2.name } })
        // Stores the list now held under ADJUST_TAG, which init reads back on the next start.
        ACache.get().put(ADJUST_TAG, GsonUtils.toJson(mAdjustEvenTokenList))
    }

    /**
     * By default the event name is used as the Adjust token and the bundle only reports success.
     * clickPayDialog passes both arguments explicitly.
     */
    private fun onLogEvent(
        eventName: String,
        mEvent: AdjustEvent = AdjustEvent(eventName),
        mBundle: Bundle = bundleOf("success" to true)
    ) {
        onLogEventAdjust(mEvent)
        onLogEventFirebase(eventName, mBundle)
    }

    // adjust数据协助
    private fun onLogEventAdjust(
        mBuilder: AdjustEvent,
    ) {
        Adjust.trackEvent(mBuilder)
    }

    // firebase数据协助
    private fun onLogEventFirebase(
        eventName: String, mBundle: Bundle = bundleOf("success" to true)
    ) {
        // The first call here creates the FirebaseAnalytics instance through the lazy field.
        mFirebaseAnalytics.logEvent(eventName, mBundle)
    }
    // endregion
}
