/*
 * Gson model with two nullable strings, images and description, each null when absent.
 */
package net.selvobex.lk.vena.access.view_panel

import com.google.gson.annotations.SerializedName

data class ContactSeverBean(
    @SerializedName("images")
    var images: String? = null,
    @SerializedName("description")
    var description: String? = null
)
