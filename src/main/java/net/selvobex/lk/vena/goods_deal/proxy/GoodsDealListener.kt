package net.selvobex.lk.vena.goods_deal.proxy

/**
 * The game's pay result: success with the order's JSON, or error.
 */
interface GoodsDealListener {
    fun success(msg: String)
    fun error()
}
