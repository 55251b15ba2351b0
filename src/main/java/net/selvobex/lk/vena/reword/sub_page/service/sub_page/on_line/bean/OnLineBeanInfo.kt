/*
 * Wraps an OnLineBean under the JSON key info, and info stays null when that key is absent.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

data class OnLineBeanInfo(
    @SerializedName("info")
    var info: OnLineBean? = null
)
