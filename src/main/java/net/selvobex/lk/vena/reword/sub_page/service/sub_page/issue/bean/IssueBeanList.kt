/*
 * Wraps the issue array Gson reads from the JSON key list.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueBeanList(
    @SerializedName("list")
    val list: List<IssueBean>? = null
)
