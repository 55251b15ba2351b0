/*
 * Holds one chat message read by Gson from JSON. Every field is kept as a string, and the boolean
 * checks compare those strings with fixed codes.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

open class ChatListBean {

    @SerializedName("chat_id")
    val chatId = ""

    /**
     * True only when isuser is exactly "1". The empty default gives false.
     */
    val isOnUserId: Boolean
        get() = isUser == "1"

    @SerializedName("userid")
    val userId = ""

    @SerializedName("touid")
    val touId = ""

    @SerializedName("content")
    val content = ""

    @SerializedName("aname")
    val serviceNick = ""

    @SerializedName("date")
    val dateStr = ""

    @SerializedName("isread")
    var isRead = ""
    /**
     * Unread only for exactly "0", so an empty isread counts as read.
     */
    val isUnRead: Boolean
        get() = isRead == "0"

    @SerializedName("isreadContent")
    var isReadContent = ""

    /**
     * A chat_id that is empty or not a whole number prints the stack trace and gives 0. For
     * example, "42" gives 42 and "4a" gives 0.
     */
    fun chatIdNum(): Long {
        return try {
            chatId.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * True for any question_id other than "0", so the empty default also counts as true.
     */
    fun isMoreQuest(): Boolean {
        return questionId != "0"
    }

    // 发送人身份 0小二 1用户
    @SerializedName("isuser")
    val isUser = ""

    // 内容类型 0正常消息,1图片,2视频,3常见问题,4表情
    @SerializedName("contenttype")
    val contentType = ""
    /**
     * Each check matches one contenttype code, and an empty or unknown code makes all five false.
     */
    val isVideo: Boolean
        get() = contentType == "2"

    val isNorQuestion: Boolean
        get() = contentType == "3"

    val isEmj: Boolean
        get() = contentType == "4"

    val isImg: Boolean
        get() = contentType == "1"

    val isTxt: Boolean
        get() = contentType == "0"

    @SerializedName("avatarImages")
    var avatarImages: String? = null
        /**
         * Only the class itself, or Gson through reflection, can write avatarImages.
         */
        private set

    // 常见问题才会有的数据
    @SerializedName("question_id")
    val questionId = ""

    @SerializedName("title")
    val title = ""

    @SerializedName("description")
    val description = ""


    @SerializedName("video")
    var video: String? = null

    // UI
    @SerializedName("uiPos")
    var uiPos = -1
}
