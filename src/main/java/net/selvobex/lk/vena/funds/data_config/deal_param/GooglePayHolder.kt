/*
 * Keeps one lazily created shared instance whose flag, true at first, tells callers whether Google
 * payment orders still need to be queried.
 */
package net.selvobex.lk.vena.funds.data_config.deal_param

class GooglePayHolder private constructor() {

    //是否需要查询Google支付的订单
    var toQueryGooglePayOrder = true

    companion object {
        private var mInstance: GooglePayHolder? = null

        @JvmStatic
        fun getInstance(): GooglePayHolder {
            return mInstance ?: let {
                // The first call creates and stores the instance, and later calls return that same
                // instance.
                GooglePayHolder().also { mInstance = it }
            }
        }
    }

}
