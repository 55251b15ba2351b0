/*
 * Pairs an event name with its Adjust event token; Gson maps it to and from the JSON fields name
 * and token.
 */
package net.selvobex.lk.vena.extra_helper.point

import com.google.gson.annotations.SerializedName

data class AdjustTokenBean(
    @SerializedName("name")
    val name: String,
    @SerializedName("token")
    val token: String
) {
    override fun toString(): String {
        return "AdjustTokenBean(name='$name', token='$token')"
    }
}
