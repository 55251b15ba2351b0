package net.selvobex.lk.vena.goods_deal.proxy

import android.app.Activity
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.goods_deal.PaymentBroad
import net.selvobex.lk.vena.hook.LKAccording

/**
 * Builds the DealParam from the game's order, the reported role and the logged-in user, and opens
 * the pay screen with it.
 */
class PaymentParamBuilder {

    fun toPay(mActivity: Activity, payId: String, order: String, money: String, info: String) {
        val role = LKAccording.onGameRole().roleInfo()
        PaymentBroad.entry(
            mActivity, DealParam(
                payId, order, "", money, role["role_info_level"].toString(),
                role["role_info_rolename"].toString(), role["role_info_gid"].toString(), info, null, "",
                role["role_info_server"].toString(), AuthInfo.getUserid(), AuthInfo.getToken(), false
            )
        )
    }
}
