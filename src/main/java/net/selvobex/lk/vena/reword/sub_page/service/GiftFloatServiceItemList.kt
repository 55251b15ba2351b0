package net.selvobex.lk.vena.reword.sub_page.service

import com.google.gson.annotations.SerializedName

/**
 * Service entry mapped by Gson. isMessage is a string flag in which any value other than "0" means
 * there are pending messages. clearMsg resets it to "0", and uiPos starts at -1.
 */
data class GiftFloatServiceItemList(
    @SerializedName("id")
    val id: String,
    @SerializedName("images")
    val images: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("isMessage")
    var isMessage: String,
    var uiPos: Int = -1
) {
    companion object {
        //1：在线客服，2：提交工单，3：Line，4：邮箱，5：微信
        const val ON_LINE_ID = "1"
        const val ISSUE_ID = "2"
        const val Line_ID = "3"
        const val Email_ID = "4"
        const val WE_CHAT_ID = "5"
    }

    /**
     * For example, "1" and "" both count as having messages; only "0" does not.
     */
    fun isOnMessage(): Boolean = isMessage != "0"

    fun clearMsg() {
        isMessage = "0"
    }
}
