/*
 * Listener with one argument-free callback, onTheEnd, for a timer's end.
 */
package net.selvobex.lk.vena.funds.util.timer

interface EndTimerListener {
    fun onTheEnd()
}
