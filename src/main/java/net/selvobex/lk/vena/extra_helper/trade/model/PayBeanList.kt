package net.selvobex.lk.vena.extra_helper.trade.model

import com.google.gson.annotations.SerializedName
import net.selvobex.lk.vena.funds.goods_deal.GoodsDealBean

/**
 * The pay channels of /payments.
 */
class PayBeanList(
    @SerializedName("list")
    val list: List<GoodsDealBean.NorGoodsDealBeanListItem>? = null
)
