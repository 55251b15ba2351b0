/*
 * Rewrites a request's params; a null result keeps the originals.
 */
package com.example.game.network.callback

interface ParamsEncrypt {
    fun onEncrypt(url: String, param: Map<String, Any>): Map<String, Any>?
}
