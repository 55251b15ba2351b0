package net.selvobex.lk.vena.access.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class AuthFinishReceiver : BroadcastReceiver() {

    private var mListenerReceiver: AuthFinishListenerReceiver? = null

    /**
     * Any broadcast that passes the filter calls onLogInFinish, and the intent's extras are not
     * read.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        mListenerReceiver?.onLogInFinish()
    }

    fun setListenerReceiver(mListenerReceiver: AuthFinishListenerReceiver?) {
        this.mListenerReceiver = mListenerReceiver
    }

    companion object {
        /**
         * Only the "user_out_of_token" action is registered.
         */
        fun getIntentFilter(): IntentFilter {
            return IntentFilter().apply {
                addAction("user_out_of_token")
            }
        }

        const val AuthFinishReceiver = "AuthFinishReceiver"
        const val LogInFinish = "LogInFinish"
    }
}
