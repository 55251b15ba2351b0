package com.example.game.network.callback

/**
 * The server's answer wrapper: code 200 is success, msg its text, data the payload as JSON text.
 */
interface HttpRespondDataWrapper {
    fun code(): Int
    fun msg(): String
    fun data(): String?
}
