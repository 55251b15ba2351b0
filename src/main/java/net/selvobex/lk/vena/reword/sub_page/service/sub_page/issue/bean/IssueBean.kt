/*
 * Holds one issue as Gson maps it from the JSON keys title, description and question_id.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueBean(
    @SerializedName("title")
    val title: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("question_id")
    val question_id: String
)
