/*
 * Expanded popup content showing a message's full title and all of its media in a grid. The owner
 * fills it with setData and sets onClose. In the header, onClose dismisses the surrounding
 * PopupWindow, and tapping the close label invokes it. Each popup is built fresh, so setData runs
 * once per instance.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.xview.XGridLayout
import net.selvobex.lk.vena.funds.components.xview.adapter.CommAdapter
import net.selvobex.lk.vena.funds.util.inflate
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.OnLineBean

class OnLineMsgListHeaderTwoPop @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {

    private val closeText: TextView
    private val mTitleTxt: TextView
    private val mExtraFra: View
    private val mExtra: XGridLayout
    private val mExtraAdapter: CommAdapter<String>
    /**
     * Stays null until the owner assigns it; while it is null, tapping close does nothing.
     */
    var onClose: (() -> Unit)? = null

    init {
        inflate(R.layout.lk_on_line_msg_list_header_two_pop, true)
        closeText = findViewById(R.id.main_close_text)
        mExtraFra = findViewById(R.id.main_extraFra)
        mExtra = findViewById(R.id.main_extra)
        mTitleTxt = findViewById(R.id.mTitleTxt)
        mExtraAdapter = HeaderTwoPopExtraAdapter(context, R.layout.lk_on_line_msg_list_header_two_sub_pop)
        mExtra.setAdapter(mExtraAdapter)
        mExtra.setMaxItem(Integer.MAX_VALUE)

        closeText.setOnClickListener {
            doClose()
        }
    }

    private fun doClose() {
        onClose?.invoke()
    }

    fun setData(info: OnLineBean?) {
        mTitleTxt.text = info?.content ?: ""
        val mediaLs = info?.mediaLs() ?: listOf()
        mExtraAdapter.replaceAll(mediaLs)
        // Only hides the frame and never shows it again. This suits a view that is filled once.
        if (mediaLs.isEmpty()) mExtraFra.visibility = View.GONE
    }

    companion object {

        private const val TAG = "OnLineMsgListHeaderTwoP"
    }
}
