/*
 * Shows a form for sending a work order made of typed text and optional pictures, and posts it to
 * the server. onInitView wires the text field, the picture panel and the two click targets.
 * Tapping the send target shows mUpLoad, then either uploads the chosen pictures first or goes
 * straight to onUpLoadMsg with an empty media list. onUpLoadMsg posts the text and media, and on
 * success replaces this page with OnLinePaper for the new work id. Every result path hides mUpLoad
 * again, and onDestroy drops the callback and detaches the panel.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.os.bundleOf

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.google.gson.JsonParser

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.view_poss.MyIssueSendViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.OnLinePaper

class MyIssueSendPaper : KBasePaper(), View.OnClickListener, ViewPanelProxy {
    companion object {
        private const val TAG = "MyIssueSendPaper"
        /**
         * Stores the title in the arguments bundle under the key "mTitle".
         */
        fun newInstance(mTitle: String) = MyIssueSendPaper().apply {
            arguments = bundleOf("mTitle" to mTitle)
        }
        private const val maxPicItem = 3
    }

    override fun getLayoutId(): Int = R.layout.lk_my_issue_send_fragment

    private var mTitle: String = ""

    private var mInputEd: EditText? = null

    private var mViewHolder: MyIssueSendViewPanel? = null

    private var mUpLoad: View? = null

    private var mIssuePicAre: ViewPanelRootView? = null

    /**
     * Invoked only when a successful response cannot be read for a work id, just before the page
     * pops; onDestroy sets it back to null.
     */
    var onNotify: (() -> Unit)? = null

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mUpLoad = view.findViewById(R.id.mUpLoad)
        mTitle = arguments?.getString("mTitle", "") ?: ""
        view.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        mInputEd = view.findViewById<EditText?>(R.id.mInputEd)?.apply {
            filters = arrayOf(CharFilter.lineBreakFilter())
        }
        mIssuePicAre = view.findViewById(R.id.mIssuePicAre)
        mIssuePicAre?.let {
            // The panel is built only when the picture area exists, so mViewHolder stays null and
            // no pictures can be sent if the layout lacks it.
            mViewHolder = MyIssueSendViewPanel(_mActivity, it).also { holder ->
                mIssuePicAre?.addViewHolder(this@MyIssueSendPaper, holder)
            }
        }
        // Links the panel to this page; onDestroy undoes this by passing null.
        mViewHolder?.attachFragment = this

        intArrayOf(
            R.id.mNavBack,
            R.id.history_hand_over
        ).forEach {
            view.findViewById<View?>(it)?.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack ->
                pop()
            R.id.history_hand_over -> {
                mUpLoad?.visibility = View.VISIBLE
                // Elvis binds tighter than the comparison, so a missing panel counts as zero
                // images and skips the upload step.
                if (mViewHolder?.imgSize ?: 0 > 0) {
                    // onUpLoadMsg is passed as the callback, so the list the panel reports becomes
                    // the media parameter.
                    mViewHolder?.uploadImg(::onUpLoadMsg)
                } else {
                    onUpLoadMsg(emptyList())
                }
            }
        }
    }

    private fun onUpLoadMsg(ls: List<String>) {
        // A missing field sends an empty string as the content.
        val msg = mInputEd?.text?.toString() ?: ""
        post("/serviceWorkOrderAdd")
            .addParam("content", msg)
            .addParam("media", ls.joinToString())
            .asyncJsonString { resultCall ->
                successRaw(resultCall) res@{
                    ToastView.toastInfo(
                        _mActivity, _mActivity.getString(R.string.lk_send_success)
                    )
                    mUpLoad?.visibility = View.GONE
                    try {
                        // Reads info.work_id as a number and back to text; for example
                        // {"info":{"work_id":12}} gives "12".
                        val workId = JsonParser().parse(it).asJsonObject.run {
                            get("info")
                                .asJsonObject
                                .get("work_id")
                                .asNumber
                                .toString()
                        }
                        // startWithPop closes this form as it opens the follow-up page, so going
                        // back does not return here.
                        startWithPop(
                            OnLinePaper.newInstance(
                                LKAccording.getContext().getString(R.string.lk_m_on_line_issue),
                                workId
                            )
                        )
                    } catch (e: Exception) {
                        // Any missing or non-numeric field lands here; the order was already sent,
                        // so the owner is notified and the form closes instead of opening the
                        // follow-up page.
                        e.printStackTrace()
                        onNotify?.invoke()
                        pop()
                    }
                }
                failure(resultCall) {
                    mUpLoad?.visibility = View.GONE
                    ToastView.toastInfo(
                        _mActivity,
                        it.msg
                    )
                }
                // Cancelled calls are reported as a network problem.
                cancel(resultCall) {
                    mUpLoad?.visibility = View.GONE
                    ToastView.toastInfo(
                        _mActivity, _mActivity.getString(R.string.lk_str_not_network)
                    )
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the callback stops a destroyed page from calling back into its owner.
        onNotify = null
        mViewHolder?.clear()
        mViewHolder?.attachFragment = null
    }
}
