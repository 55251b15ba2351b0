/*
 * Turns a whole response body into the code, msg and data wrapper.
 */
package com.example.game.network.callback

interface HttpRespondDataWrapperParse {
    fun onWrapperParse(json: String): HttpRespondDataWrapper
}
