package net.selvobex.lk.vena.access.proxy

/**
 * The game's logout listener.
 */
fun interface AccessExit {
    fun onLoginExit()
}
