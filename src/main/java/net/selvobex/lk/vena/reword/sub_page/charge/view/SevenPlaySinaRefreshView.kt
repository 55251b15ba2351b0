/*
 * Acts as the refresh layout's header: a centred text whose label follows the pull-down. It shows
 * the pull prompt, then the release prompt, then the refreshing text, and returns to the pull
 * prompt on reset.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.view

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.lcodecore.tkrefreshlayout.IHeaderView
import net.selvobex.lk.vena.R

/**
 * The pull-to-refresh header: says whether letting go refreshes, then that it is refreshing.
 */
class SevenPlaySinaRefreshView(context: Context) : AppCompatTextView(context), IHeaderView {
    init {
        gravity = Gravity.CENTER
        setPadding(0, SizeUtils.dp2px(14f), 0, SizeUtils.dp2px(14f))
        setTextColor(ContextCompat.getColor(context, R.color.lk_cs_text_sub))
        // reset sets the first label, so the header shows the pull prompt before any pull.
        reset()
    }

    override fun getView(): View = this

    override fun onPullingDown(fraction: Float) {
        // At a fraction of 1 or above the label switches to the release prompt. Below that, e.g.
        // 0.6, it stays on the pull prompt.
        setText(if (fraction >= 1) R.string.lk_cs_release_refresh else R.string.lk_cs_pull_refresh)
    }

    override fun startAnim() {
        setText(R.string.lk_cs_refreshing)
    }

    override fun reset() {
        setText(R.string.lk_cs_pull_refresh)
    }
}
