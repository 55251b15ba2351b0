/*
 * Gson-mapped response for the contact popup: intro text plus a list of contact entries.
 */
package net.selvobex.lk.vena.access.view_panel

import com.google.gson.annotations.SerializedName

data class ContactSeverBeanWrapper(
    @SerializedName("content")
    var content: String = "",
    @SerializedName("list")
    var list: List<ContactSeverBean>? = null
)
