/*
 * Runs a payment flow through one lazily created shared instance. toPay stores the parameters,
 * then either opens a custom conversion page or posts them to /pay. onParsePay reads the JSON
 * reply and, by its "mode", launches an intent-based pay screen, an in-app web page or an external
 * browser. The "yxpay" pay type skips all of this and reports success at once. In-app screens are
 * started through one ActivityResultLauncher whose callback turns the returned extras into
 * listener calls. The listener must be set before paying, and onDestroy clears the state and
 * unregisters the launcher.
 */
package net.selvobex.lk.vena.extra_helper.trade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.getReq
import com.example.game.network.ext.post

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.extra.ByAndroidPayingBroad
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.extra_helper.trade.model.PayBeanList
import net.selvobex.lk.vena.extra_helper.trade.ui.PayWebViewBroadPanel
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.funds.goods_deal.GoodsDealHelper
import net.selvobex.lk.vena.funds.goods_deal.OnGoodsDealListener
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording

import org.json.JSONObject

/**
 * The constructor is private, so instances come only from getInstance.
 */
class DealHelper private constructor() : GoodsDealHelper<PayBeanList> {
    private var mParam: DealParam? = null
    private var payingToOrder: JSONObject? = null
    private var mPayResult: ActivityResultLauncher<Intent>? = null
    private var mPlayResultListener: OnGoodsDealListener? = null

    private fun onPayResulting(mContext: Context) {
        // The context must be an AppCompatActivity or this cast throws.
        val activity = mContext as AppCompatActivity
        if (null == mPayResult) {
            // Registered without a lifecycle owner, so it lives until unregister() in onDestroy.
            // Later calls reuse it, and its callback keeps the context of the call that registered
            // it.
            mPayResult = activity.activityResultRegistry.register(
                    TAG, PayIngContact()
            ) { data: Intent ->
                val needRefresh = data
                    .getBooleanExtra("PayWebViewResult", false)
                val needBack = data
                    .getBooleanExtra("PAY_WEB_VIEW_BACK", false)
                // Back wins over the refresh flag: it reports onVanish and no result.
                if (needBack) {
                    mPlayResultListener?.onVanish()
                    return@register
                }
                // A missing or false refresh extra selects the fail hint.
                val showMsg = if (needRefresh) R.string.lk_str_pay_success_hint
                else R.string.lk_str_pay_fail_hint
                mPlayResultListener?.onResult(needRefresh, mContext.getString(showMsg))
            }
        }
    }

    override fun queryHistoryOrder(activity: Activity?, ignoredConsumed: Boolean) {
        //支付无历史订单处理逻辑
    }

    override fun toPay(context: Context?, param: DealParam?) {
        // A null param is ignored without any listener call. A null context still stores the param
        // but starts nothing.
        if (null == param) return
        mParam = param
        if ("custom" == param.payType) {
            context?.let { onCustomPay(context) }
        } else {
            context?.let { onPay(context) }
        }
    }

    /**
     * The parameter shadows the field. A missing money is sent as an empty string.
     */
    override fun getPayListChanel(
        mParam: DealParam?,
        mISuccess: (PayBeanList) -> Unit,
        mIError: (Int, String) -> Unit
    ) {
        //2. 获取支持的支付类型
        post("/payments")
            .addParam("money", mParam?.money ?: "")
            .asyncObj(null, ModulesClazz(PayBeanList::class.java)) { res ->
                res.success {
                    mISuccess.invoke(it)
                }
                res.failure {
                    mIError.invoke(it.code, it.msg)
                }
                res.cancel {
                    // A cancelled request is reported as code -1 with an empty message.
                    mIError.invoke(-1, "")
                }
            }
    }

    private fun onPay(mContext: Context) {
        //3. 汇向对应支付
        post("/pay")
            .addParams(mParam?.toMap())
            .asyncJsonString { res ->
                res.successRaw { response ->
                    try {
                        // A non-JSON reply throws here. The catch also covers anything onParsePay
                        // throws, such as the cast in onPayResulting, and all of it is reported as
                        // a data exception.
                        payingToOrder = JSONObject(response)
                        onParsePay(mContext)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mPlayResultListener?.onResult(false, mContext.getString(R.string.lk_data_exception))
                    }
                }
                res.failure {
                    // Failure and cancel both tell the listener to hide its dialog before the
                    // toast.
                    mPlayResultListener?.onShowDialog(false)
                    ToastView.toastInfo(mContext, it.msg)
                }
                res.cancel {
                    mPlayResultListener?.onShowDialog(false)
                    //网络连接异常
                    ToastView.toastInfo(
                        mContext, mContext.getString(R.string.lk_str_network_connection_exception)
                    )
                }
            }
    }

    private fun onParsePay(mContext: Context) {
        if (null == payingToOrder) return
        // yxpay records the recharge event and reports success without reading the reply's mode.
        if ("yxpay" == mParam?.payType) {
            AnalyticsEventAid.instance.recharge(
                mParam?.payId ?: "",
                mParam?.money ?: "",
                mParam?.payType ?: ""
            )
            mPlayResultListener?.onResult(
                true,
                LKAccording.getContext().getString(R.string.lk_str_pay_success_hint)
            )
            return
        }
        // Missing keys become empty strings. An empty or unknown mode matches no branch, so
        // nothing further happens and the listener gets no call.
        val mode = payingToOrder?.optString("mode", "") ?: ""
        val url = payingToOrder?.optString("url", "") ?: ""
        val referer = payingToOrder?.optString("referer", "") ?: ""
        // Intent modes receive the whole reply JSON, not just the url.
        if (checkLeve1(mode)) {
            //Intent 支付: zfypay, heepay, alipay,miniprogram
            entryAndroidPay(mContext, payingToOrder.toString())
        } else if ("webview" == mode) {
            //直接进入web支付
            onPayResulting(mContext)
            // onPayResulting just ran, so the launcher is registered before launch.
            mPayResult?.launch(
                PayWebViewBroadPanel.createIntent(
                    mContext, referer, mParam?.payType ?: "", url, false
                )
            )
        } else if ("browser" == mode) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // A null resolve means no installed app handles the URL, so a toast replaces an
            // ActivityNotFoundException. This branch never reports a result to the listener.
            if (null != intent.resolveActivity(mContext.packageManager)) {
                mContext.startActivity(intent)
            } else {
                ToastView.toastInfo(
                    LKAccording.getContext(),
                    LKAccording.getContext().getString(R.string.lk_str_url_error_and_retry_hint)
                )
            }
        }
    }

    private fun entryAndroidPay(mContext: Context,dataJson: String) {
        onPayResulting(mContext)
        // The payload is Gson-serialized into one JSON string with the keys payType (from the
        // params) and dataJson (the reply).
        val param: MutableMap<String, String> = HashMap()
        param["payType"] = mParam?.payType ?: ""
        param["dataJson"] = dataJson
        mPayResult?.launch(ByAndroidPayingBroad.createIntent(mContext, GsonUtils.toJson(param)))
    }

    /**
     * Exact, case-sensitive match: "alipay" gives true, while "Alipay" or "" give false.
     */
    private fun checkLeve1(payMode: String): Boolean {
        val id = arrayOf(
            "zfypay", "alipay",
            "miniprogram", "heepay",
        )
        var break1 = false
        for (c in id) {
            if (c == payMode) {
                break1 = true
                break
            }
        }
        return break1
    }

    private fun onCustomPay(mContext: Context) {
        onPayResulting(mContext)
        mPayResult
            ?: return
        // The page URL is this request plus the params map, and it opens with pay type "custom"
        // and an empty referer.
        val req = getReq("/conversion?/conversion.html")
        mPayResult?.launch(
            PayWebViewBroadPanel.createIntent(
                mContext, "", "custom",
                req.addParams(mParam?.toMap()).toUrlString(), false
            )
        )
    }


    override fun getPlayResListener() = mPlayResultListener

    override fun init(activity: Activity?) {
    }

    override fun onPayIngVersion(mVersion: Int) {
    }

    /**
     * Always false.
     */
    override fun isImmediacyToPay(): Boolean {
        return false
    }

    override fun setPlayResultListener(playResultListener: OnGoodsDealListener?) {
        mPlayResultListener = playResultListener
    }


    /**
     * The listener and the instance itself survive, so the next payment registers a new launcher.
     */
    override fun onDestroy() {
        mParam = null
        payingToOrder = null
        mPayResult?.unregister()
        mPayResult = null
    }

    /**
     * Passes the intent through unchanged. A null result intent becomes an empty one, so the
     * callback never sees null. A screen closed without data therefore yields both flags false and
     * the fail hint.
     */
    class PayIngContact : ActivityResultContract<Intent, Intent>() {
        override fun createIntent(context: Context, input: Intent): Intent {
            return input
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent {
            val result = intent ?: Intent()
            result.putExtra(PAYING_CONTACT_RESULT_CODE, resultCode)
            return result
        }
    }

    companion object {
        private const val TAG = "PayingViewHolderPayHelper"
        private const val PAYING_CONTACT_RESULT_CODE = "PayIngContactResultCode"

        @JvmStatic
        fun getInstance() = mPayHelper ?: DealHelper().also {
            mPayHelper = it
        }

        private var mPayHelper: DealHelper? = null
    }
}
