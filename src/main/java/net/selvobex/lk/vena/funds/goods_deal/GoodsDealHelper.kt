package net.selvobex.lk.vena.funds.goods_deal

import android.app.Activity
import android.content.Context
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam

/**
 * A pay helper: lists the pay channels of type T and pays an order through the chosen one.
 */
interface GoodsDealHelper<T> {
    fun queryHistoryOrder(activity: Activity?, ignoredConsumed: Boolean)
    fun toPay(context: Context?, param: DealParam?)
    fun getPayListChanel(mParam: DealParam?, mISuccess: (T) -> Unit, mIError: (Int, String) -> Unit)
    fun getPlayResListener(): OnGoodsDealListener?
    fun init(activity: Activity?)
    fun onPayIngVersion(mVersion: Int)
    fun isImmediacyToPay(): Boolean
    fun setPlayResultListener(playResultListener: OnGoodsDealListener?)
    fun onDestroy()
}
