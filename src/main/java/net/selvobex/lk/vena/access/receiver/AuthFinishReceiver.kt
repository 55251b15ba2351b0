/*
 * Passes a broadcast on to one listener. onReceive calls onLogInFinish on the listener set through
 * setListenerReceiver, and does nothing when none is set. getIntentFilter matches only the
 * AuthInfo.USER_OUT_OF_TOKEN action.
 */
package net.selvobex.lk.vena.access.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import net.selvobex.lk.vena.funds.data_config.AuthInfo

class AuthFinishReceiver : BroadcastReceiver() {

    private var mListenerReceiver: AuthFinishListenerReceiver? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // The intent's action is not checked here, so which broadcasts arrive depends entirely on
        // the filter used when the receiver is registered.
        mListenerReceiver?.onLogInFinish()
    }

    fun setListenerReceiver(mListenerReceiver: AuthFinishListenerReceiver?) {
        this.mListenerReceiver = mListenerReceiver
    }

    companion object {
        fun getIntentFilter(): IntentFilter {
            return IntentFilter().apply {
                addAction(AuthInfo.USER_OUT_OF_TOKEN)
            }
        }

        const val AuthFinishReceiver = "AuthFinishReceiver"
        const val LogInFinish = "LogInFinish"
    }
}
