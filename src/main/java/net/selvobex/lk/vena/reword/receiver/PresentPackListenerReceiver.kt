package net.selvobex.lk.vena.reword.receiver

import android.content.Context
import android.content.Intent

/**
 * Told by PresentPackReceiver of each broadcast it receives.
 */
interface PresentPackListenerReceiver {
    fun onListenerReceiver(context: Context?, intent: Intent?)
}
