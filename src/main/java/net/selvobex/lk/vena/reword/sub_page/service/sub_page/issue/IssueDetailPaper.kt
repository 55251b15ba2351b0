/*
 * Fetches one common question by the id in its arguments and shows its title and its HTML body,
 * with pictures loaded over HTTP into the text. onInitView binds the views, sets the back button
 * to pop and the state layout's retry to getInfo, then calls getInfo once. getInfo posts
 * /serviceQuestionInfo. The StateLayout goes from loading to content on success, or to an error
 * text on a parse failure, a server failure or a cancel.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlFormatter
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlFormatterBuilder
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlHttpImageGetter
import net.selvobex.lk.vena.funds.components.statelayout.StateLayout
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.hook.LKAccording
import org.json.JSONObject

/**
 * A common question's answer: its title and its HTML content with remote pictures.
 */
class IssueDetailPaper : KBasePaper() {

    companion object {
        /**
         * newInstance stores the question id under question_id, where getInfo reads it back.
         */
        fun newInstance(questionId: String) = IssueDetailPaper().apply {
            arguments = bundleOf("question_id" to questionId)
        }
    }

    private var mLoading: StateLayout? = null
    private var mTitle: TextView? = null
    private var mContent: TextView? = null

    override fun getLayoutId(): Int = R.layout.lk_issue_detail_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        mTitle = view.findViewById(R.id.mTitle)
        mContent = view.findViewById(R.id.mContent)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener { pop() }
        // Retry runs the same request again, so loading and error handling stay in getInfo alone.
        mLoading?.mRetryAction = { getInfo() }
        getInfo()
    }

    private fun getInfo() {
        mLoading?.showLoading()
        post("/serviceQuestionInfo")
            .addParam("question_id", arguments?.getString("question_id") ?: "")
            .asyncJsonString {
                successRaw {
                    try {
                        // getJSONObject throws when info is missing, which leads to the catch and
                        // the data-exception text. optString gives an empty string for a missing
                        // title or content.
                        val info = JSONObject(it).getJSONObject("info")
                        mTitle?.text = info.optString("title")
                        mContent?.text = HtmlFormatter.formatHtml(
                            HtmlFormatterBuilder().setHtml(info.optString("content"))
                                .setImageGetter(HtmlHttpImageGetter(mContent, true))
                        )
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        mLoading?.setErrorTextEx(LKAccording.getContext().getString(R.string.lk_data_exception))
                        mLoading?.showError()
                    }
                }
                failure {
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }
                cancel {
                    // A cancelled request is shown with the no-network text.
                    mLoading?.setErrorTextEx(LKAccording.getContext().getString(R.string.lk_str_not_network))
                    mLoading?.showError()
                }
            }
    }
}
