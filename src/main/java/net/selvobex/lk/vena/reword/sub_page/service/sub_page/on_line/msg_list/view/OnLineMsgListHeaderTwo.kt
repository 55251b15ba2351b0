/*
 * A header row that shows an online message's queue text, its title and a grid of media items, and
 * opens an expanded popup over its content frame. upData stores the bean and fills the views. Two
 * fields decide whether the "open" label shows: picEmpty, set in upData, and textViewLines, set by
 * the title's line-count callback. Both paths apply the same rule, so whichever runs last decides.
 * onFixed restyles the header for pinned use. upDataState swaps visibility with another header
 * instance.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.xview.XGridLayout
import net.selvobex.lk.vena.funds.components.xview.adapter.CommAdapter
import net.selvobex.lk.vena.funds.util.inflate
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.OnLineBean

class OnLineMsgListHeaderTwo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {

    /**
     * Kept so showPop can hand the latest bean to the popup; it stays null until upData runs.
     */
    private var info: OnLineBean? = null
    private val mWaitingTxt: TextView
    private val headerRoot: View
    private val mContentFra: View
    private val mExtraFra: View
    private val openText: TextView
    private val mTitleTxt: LineTextView
    private val mExtra: XGridLayout
    private val mExtraAdapter: CommAdapter<String>
    private var picEmpty = false
    /**
     * Starts at 1, so the header counts as single-line until the title reports a real line count.
     */
    private var textViewLines = 1

    init {
        inflate(R.layout.lk_on_line_msg_list_header_two, true)
        headerRoot = findViewById(R.id.headerRoot)
        mContentFra = findViewById(R.id.mContentFra)
        mWaitingTxt = findViewById(R.id.mWaitingTxt)
        openText = findViewById(R.id.main_open_text)
        mExtraFra = findViewById(R.id.main_extraFra)
        mExtra = findViewById(R.id.main_extra)
        mTitleTxt = findViewById(R.id.mTitleTxt)
        // The line count may arrive after upData, once the text is laid out, so the open-label
        // rule is re-checked here. For example, no media and 3 lines makes the label visible.
        mTitleTxt.setLineCountChange {
            textViewLines = it
            if (picEmpty && textViewLines <= 1) {
                openText.visibility = View.GONE
            } else {
                openText.visibility = View.VISIBLE
            }
        }
        mExtraAdapter = HeaderTwoExtraAdapter(context, R.layout.lk_on_line_msg_list_header_two_sub)
        mExtra.setAdapter(mExtraAdapter)

        openText.setOnClickListener {
            doOpen()
        }
        mContentFra.setOnClickListener {
            doOpen()
        }
    }

    private fun doOpen() {
        // Nothing more to show: no pictures and the text fits on one line
        if (picEmpty && textViewLines <= 1) {
            return
        }
        showPop()
    }

    /**
     * A new popup view and window are built on every tap, so each one shows the bean as it is at
     * that moment.
     */
    private fun showPop() {
        val pop = OnLineMsgListHeaderTwoPop(context)
        pop.setData(info)
        // The width copies the content frame so the overlay lines up with it, and the height wraps
        // the popup's content.
        val popupWindow = PopupWindow(pop, mContentFra.width, LayoutParams.WRAP_CONTENT)
        // The close label in the popup dismisses only this window instance.
        pop.onClose = {
            popupWindow.dismiss()
        }
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        //消除背景阴影
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.setAnimationStyle(android.R.style.Animation_Toast)
        // Overlay the popup on top of the content frame
        popupWindow.showAsDropDown(mContentFra, 0, -mContentFra.height, Gravity.TOP)
    }

    /**
     * Hides the waiting text, sets a black background and applies 16dp horizontal padding. Nothing
     * shown here reverses this.
     */
    fun onFixed() {
        mWaitingTxt.visibility = View.GONE
        headerRoot.setBackgroundResource(R.color.lk_black)
        val dp2px = SizeUtils.dp2px(16f)
        headerRoot.setPadding(dp2px,0,dp2px,0)
    }

    fun upData(info: OnLineBean?) {
        this.info = info
        // The waiting text is hidden only when the bean reports it is not waiting. A null bean, or
        // one still waiting, leaves the visibility unchanged, and this method never shows the text
        // again.
        if (info?.onWaiting() == false) {
            mWaitingTxt.visibility = View.GONE
        }
        mWaitingTxt.text = info?.queueContent ?: ""
        mTitleTxt.text = info?.content ?: ""
        val mediaLs = info?.mediaLs() ?: listOf()
        mExtraAdapter.replaceAll(mediaLs)
        mExtra.setMaxItem(mediaLs.size)
        picEmpty = mediaLs.isEmpty()
        mExtraFra.visibility = if (picEmpty) View.GONE else View.VISIBLE
        // This uses the last reported line count, which may still belong to the previous text
        // until the callback fires.
        if (picEmpty && textViewLines <= 1) {
            openText.visibility = View.GONE
        } else {
            openText.visibility = View.VISIBLE
        }
    }

    /**
     * Returns 0 until the frame has been laid out.
     */
    fun contentFraHeight() = mContentFra.height

    /**
     * Makes this header visible and hides the target, keeping the target's space with INVISIBLE.
     * It skips the work when the swap is already in place. A null target never triggers the early
     * return.
     */
    fun upDataState(mHeaderTarget: OnLineMsgListHeaderTwo?) {
        if (((mHeaderTarget?.visibility == View.INVISIBLE)
                || (mHeaderTarget?.visibility == View.GONE))
                && visibility == View.VISIBLE) {
            return
        }
        mHeaderTarget?.visibility = View.INVISIBLE
        visibility = View.VISIBLE
    }
}
