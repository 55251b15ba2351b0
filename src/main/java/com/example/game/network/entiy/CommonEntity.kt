package com.example.game.network.entiy

import com.example.game.network.callback.HttpRespondDataWrapper
import com.google.gson.JsonElement

class CommonEntity(
    private val code: Int = 0,
    private val msg: String? = null,
    private val data: JsonElement? = null
) : HttpRespondDataWrapper {
    override fun code() = code

    override fun msg() = msg ?: ""

    // A JSON string is handed on as its text, anything else as JSON; null or JSON null as null.
    override fun data(): String? = data?.takeUnless { it.isJsonNull }
        ?.let { if (it.isJsonPrimitive && it.asJsonPrimitive.isString) it.asString else it.toString() }
}
