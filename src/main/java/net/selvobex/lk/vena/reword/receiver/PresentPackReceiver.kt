/*
 * Relays broadcasts to one settable listener. The receiver holds no other state and passes the
 * context and intent through unchanged. When no listener is set, incoming broadcasts are ignored.
 */
package net.selvobex.lk.vena.reword.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class PresentPackReceiver : BroadcastReceiver() {

    companion object {
        const val GIFT_BAG_V2_RESULT = "GiftBagV2Result"
        const val USER_INFO_OUT_TOKEN = "user_out_of_token"

        /**
         * The filter lists only USER_INFO_OUT_TOKEN, so a receiver registered with it gets no
         * other action.
         */
        fun getIntentFilter(): IntentFilter {
            return IntentFilter().apply {
                addAction(USER_INFO_OUT_TOKEN)
            }
        }
    }

    private var mListenerReceiver: PresentPackListenerReceiver? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        mListenerReceiver?.onListenerReceiver(context, intent)
    }

    /**
     * Passing null detaches the listener, so later broadcasts are dropped.
     */
    fun setListenerReceiver(mListenerReceiver: PresentPackListenerReceiver?) {
        this.mListenerReceiver = mListenerReceiver
    }
}
