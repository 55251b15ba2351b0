/*
 * Process-wide map from tag to a single callback. Adding under a tag already in use replaces the
 * old callback, and calling an unknown tag does nothing. A callback stays registered after it is
 * called until removeCallback runs.
 */
package net.selvobex.lk.vena.funds.util.callback

/**
 * 按 tag 登记的回调；call 把值交给该 tag 的回调
 */
class CallbackManager private constructor() {
    private val mCallbacks = HashMap<String, (Any?) -> Unit>()

    fun addCallback(tag: String, callback: (Any?) -> Unit) {
        mCallbacks[tag] = callback
    }

    fun removeCallback(tag: String) {
        mCallbacks.remove(tag)
    }

    fun call(tag: String, value: Any?) {
        mCallbacks[tag]?.invoke(value)
    }

    companion object {
        private val INSTANCE = CallbackManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
