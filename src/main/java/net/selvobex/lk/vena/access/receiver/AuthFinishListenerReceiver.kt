/*
 * Callback interface with one method, onLogInFinish, for the end of a login.
 */
package net.selvobex.lk.vena.access.receiver

interface AuthFinishListenerReceiver {
    fun onLogInFinish()
}
