/*
 * Listener with one callback, onTimer, that receives the timer's current time.
 */
package net.selvobex.lk.vena.funds.util.timer

interface ITimerListener {
    /**
     * 每秒一次，time 为当前秒数
     */
    fun onTimer(time: Long)
}
