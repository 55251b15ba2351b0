/*
 * Keeps one LiveData-based Channel per key, created on first request. Every caller that asks for
 * the same key gets the same channel, whatever type it names.
 */
package net.selvobex.lk.vena.funds.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * 按 key 分发的事件；粘性事件发送后，之后订阅的观察者也会收到最后一次的值
 */
class EventNotify private constructor() {
    private val mChannels = HashMap<String, Channel<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String): Channel<T> = mChannels.getOrPut(key) { Channel<T>() } as Channel<T>

    class Channel<T> : MutableLiveData<T>() {
        // postValue can be called from any thread; the value becomes the channel's current value,
        // which LiveData replays to new observers.
        fun postStickyData(value: T) = postValue(value)

        /**
         * sticky 为 false 时不接收订阅前已发送的值
         */
        fun observerSticky(owner: LifecycleOwner, sticky: Boolean, observer: Observer<T>) {
            // Skips exactly one delivery, the replay of the current value that LiveData sends on
            // subscribe, and only when a non-null value already exists.
            var skip = !sticky && value != null
            observe(owner) { if (skip) skip = false else observer.onChanged(it) }
        }
    }

    companion object {
        val instance = EventNotify()
    }
}
