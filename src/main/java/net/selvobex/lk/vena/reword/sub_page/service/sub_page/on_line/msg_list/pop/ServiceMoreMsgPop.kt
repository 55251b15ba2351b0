/*
 * Shows a bottom popup, capped at 70% of the app screen height, with one question's title and HTML
 * content loaded from /serviceQuestionInfo by questionId. onCreate binds the views and starts the
 * request. The StateLayout shows loading first, then content on a parsed reply, or an error text
 * on a parse failure, request failure or cancel. Dismissing calls hideSysUI on an
 * AppCompatActivity host.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.ScreenUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.core.BottomPopupView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlFormatter
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlFormatterBuilder
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlHttpImageGetter
import net.selvobex.lk.vena.funds.components.statelayout.StateLayout
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.hook.LKAccording

import org.json.JSONObject

class ServiceMoreMsgPop(context: Context) : BottomPopupView(context) {

    private var mLoading: StateLayout? = null
    private var mTitle: TextView? = null
    private var mContent: TextView? = null

    /**
     * Read only when the request is built in onCreate, so it must be set before the popup is
     * shown.
     */
    var questionId: String = ""

    override fun getImplLayoutId(): Int = R.layout.lk_july_service_more_msg_pop

    /**
     * For example, an app screen height of 2000 px gives 1400.
     */
    override fun getMaxHeight(): Int {
        return (ScreenUtils.getAppScreenHeight() * 0.7F).toInt()
    }

    override fun onCreate() {
        super.onCreate()

        mTitle = findViewById(R.id.mTitle)
        mContent = findViewById(R.id.mContent)
        mLoading = findViewById(R.id.mLoading)

        findViewById<View>(R.id.mClear).setOnClickListener {
            dismiss()
        }

        // Runs after the views are found so the callbacks can update them.
        getServiceMoreMsgMore()

    }

    private fun getServiceMoreMsgMore() {

        mLoading?.showLoading()

        post("/serviceQuestionInfo")
            .addParam("question_id", questionId)
            .asyncJsonString {
                successRaw {
                    // Any exception thrown while parsing, such as a missing info object, is caught
                    // and shown as the data-exception message instead of the content.
                    try {
                        parseData(it)

                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()

                        mLoading?.setErrorTextEx(LKAccording.getContext().getString(R.string.lk_data_exception))

                        mLoading?.showError()
                    }
                }

                failure {
                    mLoading?.setErrorTextEx(it.msg)

                    mLoading?.showError()
                }

                cancel {

                    mLoading?.setErrorTextEx(LKAccording.getContext().getString(R.string.lk_str_not_network))

                    mLoading?.showError()
                }
            }

    }

    private fun parseData(json: String) {
        // getJSONObject throws if info is missing, and the caller turns that into an error state.
        // The optString calls below do not throw for absent fields.
        val info = JSONObject(json).getJSONObject("info")

        val title = info.optString("title")
        // 信息内容
        val content = info.optString("content")

        mTitle?.text = title

        // The content is treated as HTML, and its images are fetched through an
        // HtmlHttpImageGetter bound to mContent.
        mContent?.text = HtmlFormatter.formatHtml(
            HtmlFormatterBuilder().setHtml(content)
                .setImageGetter(HtmlHttpImageGetter(mContent, true))
        )

    }

    override fun onDismiss() {
        super.onDismiss()
        // 隐藏系统栏
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).hideSysUI()
        }
    }


}
