/*
 * Wraps the history array Gson reads from the JSON key list.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.bean

import com.google.gson.annotations.SerializedName

data class MyHistoryListBean(
    @SerializedName("list")
    val list: List<MyHistoryBean>? = null
)
