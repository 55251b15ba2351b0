/*
 * Acts as the refresh layout's bottom view: a centred text whose label follows the pull-up. It
 * shows the pull prompt, then the release prompt, then the loading text, and returns to the pull
 * prompt on reset.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.view

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.lcodecore.tkrefreshlayout.IBottomView
import net.selvobex.lk.vena.R

/**
 * The pull-up footer: says whether letting go loads more, then that it is loading.
 */
class SevenPlayLoadingView(context: Context) : AppCompatTextView(context), IBottomView {
    init {
        gravity = Gravity.CENTER
        setPadding(0, SizeUtils.dp2px(14f), 0, SizeUtils.dp2px(14f))
        setTextColor(ContextCompat.getColor(context, R.color.lk_cs_text_sub))
        // reset sets the first label, so the footer shows the pull prompt before any pull.
        reset()
    }

    override fun getView(): View = this

    override fun onPullingUp(fraction: Float) {
        // At a fraction of 1 or above the label switches to the release prompt. Below that, e.g.
        // 0.6, it stays on the pull prompt.
        setText(if (fraction >= 1) R.string.lk_cs_release_load else R.string.lk_cs_pull_load)
    }

    override fun startAnim() {
        setText(R.string.lk_cs_loading)
    }

    override fun reset() {
        setText(R.string.lk_cs_pull_load)
    }
}
