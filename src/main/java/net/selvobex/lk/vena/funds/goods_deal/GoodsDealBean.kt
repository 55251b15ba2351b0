/*
 * Describes one entry in a goods payment-method list, with fields read by Gson under their
 * serialized names. The base type reports an empty pay type name, and the list-item subclass
 * reports its payType channel code instead.
 */
package net.selvobex.lk.vena.funds.goods_deal

import com.google.gson.annotations.SerializedName

/**
 * 商品支付列表子项的数据结构
 */
open class GoodsDealBean {

    open val payTypeName: String
        get() = ""

    open class NorGoodsDealBeanListItem(
        @SerializedName("payImg")
        open val payImg: String = "", //四方支付方式图标
        @SerializedName("payName")
        open val payName: String = "", //四方支付通道名称
        @SerializedName("payType")
        open val payType: String = "", //四方支付通道
        @SerializedName("payIsHalf")
        open val payIsHalf: String = ""  //不等于0就是需要半价支付
    ) : GoodsDealBean() {
        /**
         * Lets callers read the channel code through the base type without knowing the subclass.
         */
        override val payTypeName: String
            get() {
                return payType
            }
    }

    /**
     * googlePaying is the pay type code for Google payment.
     */
    companion object {
        //谷歌支付
        const val googlePaying = "gopay"
    }
}
