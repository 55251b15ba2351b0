/*
 * Runs a one-second ticking timer on a background java.util.Timer and forwards each tick to
 * listeners on the main thread. Callers chain the setters, then call startTimer. Each tick adds
 * one interval to mCounter and reports either elapsed or remaining whole seconds. Once mCounter
 * passes mDuration, the end listener fires and stopTimer runs. stopTimer clears every setting and
 * both listeners, so a reused instance must be configured again.
 */
package net.selvobex.lk.vena.funds.util.timer

import androidx.arch.core.executor.ArchTaskExecutor
import java.util.Timer
import java.util.TimerTask

class TimerDelegate private constructor() {

    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var delay: Long = 0
    private var mCounter: Long = 0
    private var mDuration: Long = 0
    private var isOnCountDown: Boolean = false

    private var mITimerListener: ITimerListener? = null
    private var mEndTimerListener: EndTimerListener? = null

    fun startTimer() {
        // A second call while a timer exists is ignored, so call stopTimer before starting again.
        if (timer != null) return
        timer = Timer(TimerDelegate::class.java.name)
        timerTask = object : TimerTask() {
            override fun run() {
                mCounter += COUNT_DOWN_INTERVAL
                // The test is strictly greater: with duration 3 (3000 ms), the ticks at 1000, 2000
                // and 3000 report, and the fourth tick ends the timer.
                if (mCounter > mDuration) {
                    onTheEnd()
                    return
                }
                // Counting down, those three ticks give 2, 1, 0; counting up, they give 1, 2, 3.
                var counter = (if (isOnCountDown) mDuration - mCounter else mCounter) / COUNT_DOWN_INTERVAL
                onTimer(counter)
            }
        }
        // The first run comes after delay ms, and delay is only ever set to 0.
        timer?.schedule(timerTask, delay, COUNT_DOWN_INTERVAL)
    }

    private fun onTheEnd() {
        ArchTaskExecutor.getMainThreadExecutor().execute {
            mEndTimerListener?.onTheEnd()
            stopTimer()
        }
    }

    private fun onTimer(counter: Long) {
        ArchTaskExecutor.getMainThreadExecutor().execute {
            mITimerListener?.onTimer(counter)
        }
    }

    fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        if (timerTask != null) {
            timerTask!!.cancel()
            timerTask = null
        }
        mCounter = 0
        delay = 0
        mDuration = 0
        isOnCountDown = false
        mITimerListener = null
        mEndTimerListener = null
    }

    fun setDuration(duration: Long): TimerDelegate {
        // Seconds become milliseconds so the value compares directly with mCounter.
        this.mDuration = duration * 1000L
        return this
    }

    fun setEndTimerListener(mEndTimerListener: EndTimerListener?): TimerDelegate {
        this.mEndTimerListener = mEndTimerListener
        return this
    }

    fun setIsCountDown(isCountDown: Boolean): TimerDelegate {
        this.isOnCountDown = isCountDown
        return this
    }

    fun setTimerListener(mITimerListener: ITimerListener?): TimerDelegate {
        this.mITimerListener = mITimerListener
        return this
    }

    companion object {

        const val COUNT_DOWN_INTERVAL: Long = 1000

        fun newInstance(): TimerDelegate = TimerDelegate()

    }

}
