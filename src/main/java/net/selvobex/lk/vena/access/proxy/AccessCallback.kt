package net.selvobex.lk.vena.access.proxy

/**
 * The game's login listener: gets the logged-in user as JSON.
 */
fun interface AccessCallback {
    fun onLoginSuccess(userInfoJson: String)
}
