/*
 * Keeps one process-wide GameConfigHolder, created on the first read of instance. Its config stays
 * null until a caller assigns it.
 */
package net.selvobex.lk.vena.funds.util

class GameConfigHolder private constructor() {
    var config: GameConfigBean? = null

    companion object {

        private var mHolder: GameConfigHolder? = null

        val instance: GameConfigHolder
            get() {
                var holder: GameConfigHolder? = mHolder
                if (holder != null) {
                    return holder
                }
                holder = GameConfigHolder()
                mHolder = holder
                return holder
            }
    }
}
