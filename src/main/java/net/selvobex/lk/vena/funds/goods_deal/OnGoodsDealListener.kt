package net.selvobex.lk.vena.funds.goods_deal

/**
 * What the pay screen hears from a pay helper.
 */
interface OnGoodsDealListener {
    fun onResult(notifyStatus: Boolean, msg: String?)
    fun onVanish()
    fun onShowDialog(isShowDialog: Boolean)
}
