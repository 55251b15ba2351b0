/*
 * Maps a request url to the one a creator keeps.
 */
package com.example.game.network.callback

interface UrlWrapper {
    fun onUrlWrapper(url: String): String?
}
