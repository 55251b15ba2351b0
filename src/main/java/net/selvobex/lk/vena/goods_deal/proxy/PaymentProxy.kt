/*
 * Keeps one shared holder for the current GoodsDealListener: onPlayingParam stores it and starts a
 * PaymentParamBuilder, getIPayListener hands it back, and payingEnd drops it.
 */
package net.selvobex.lk.vena.goods_deal.proxy

class PaymentProxy private constructor() {

    private var mGoodsDealListener: GoodsDealListener? = null

    companion object {

        private var mInstance: PaymentProxy? = null

        @JvmStatic
        fun getInstance(): PaymentProxy {
            if (mInstance != null) {
                return mInstance as PaymentProxy
            }
            mInstance = PaymentProxy()
            return mInstance as PaymentProxy
        }

    }

    /**
     * Replaces any listener from an earlier call, and each call returns a new builder.
     */
    fun onPlayingParam(mGoodsDealListener: GoodsDealListener?): PaymentParamBuilder {
        this.mGoodsDealListener = mGoodsDealListener
        return PaymentParamBuilder()
    }

    fun getIPayListener(): GoodsDealListener? {
        return mGoodsDealListener
    }

    fun payingEnd() {
        mGoodsDealListener = null
    }

}
