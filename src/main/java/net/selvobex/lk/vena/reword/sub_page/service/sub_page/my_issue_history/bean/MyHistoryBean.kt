/*
 * Holds one work order history entry as read by Gson, mapping JSON keys to fields, and turns its
 * unread count into display text. state holds one of the three companion codes.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.bean

import com.google.gson.annotations.SerializedName

import java.util.regex.Pattern

data class MyHistoryBean(
    @SerializedName("work_id") val work_id: String,
    @SerializedName("description") val description: String,
    @SerializedName("ordernum") val orderNum: String,
    @SerializedName("state") val state: String,
    @SerializedName("stateName") val stateName: String,
    @SerializedName("avatarImages") val avatarImages: String,
    @SerializedName("date") val date: String,
    @SerializedName("noReadNum") var noReadNum: String? = null,
    @SerializedName("isLast") var isLast: Boolean = false
) {
    fun onReadNum(): String {
        if (noReadNum?.isNotEmpty() == true) {
            // Strips every non-digit, so "3 new" becomes "3".
            val n = Pattern.compile("[^0-9]").matcher(noReadNum ?: "").replaceAll("")
            if (n.trim().isEmpty()) {
                return ""
            }
            // Zero gives "", and leading zeros drop, so "007" gives "7"; more than 2147483647
            // makes parseInt throw.
            return Integer.parseInt(n).takeIf {
                it != 0
            }?.toString() ?: ""
        }
        return ""
    }

    companion object {
        const val state_unhanding = "0"
        const val state_handing = "1"
        const val state_handed = "2"
    }
}
