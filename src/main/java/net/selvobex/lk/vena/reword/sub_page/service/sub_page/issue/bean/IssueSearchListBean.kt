/*
 * Gson maps the response's "list" array here, and it may be null.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueSearchListBean(
    @SerializedName("list")
    val list: List<IssueSearchBean>? = null
)
