package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

/**
 * A search hit; toString() is its title, which the result list and the history tags show.
 */
data class IssueSearchBean(
    @SerializedName("question_id")
    val question_id: String,
    @SerializedName("title")
    val title: String?
) {
    override fun toString() = title ?: ""
}
