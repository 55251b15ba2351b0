/*
 * A SpannableString that remembers one selected range and applies each styling call to it. Every
 * call returns this, so styles chain, and a later first() moves the range for the calls after it.
 * Spans are only added, never removed, so styling the same range twice stacks both spans.
 */
package net.selvobex.lk.vena.funds.util

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * 链式设置样式：first 选中某段文字（第一次出现处），之后的样式作用于这段文字
 */
class JssSpannableString(private val context: Context, text: CharSequence) : SpannableString(text) {
    private var mStart = 0
    private var mEnd = 0

    fun first(target: String) = apply {
        val index = toString().indexOf(target)
        // A missing target collapses the range to 0..0, which span() skips, so styles after a
        // failed first() are dropped without error; the same holds before any first(). For
        // example, in "Agree to Terms", first("Terms") gives 9..14.
        mStart = if (index < 0) 0 else index
        mEnd = if (index < 0) 0 else index + target.length
    }

    private fun span(what: Any) = apply {
        // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing over text inserted at either edge.
        if (mEnd > mStart) setSpan(what, mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun bold() = span(StyleSpan(Typeface.BOLD))

    fun textColor(@ColorRes color: Int) = span(ForegroundColorSpan(ContextCompat.getColor(context, color)))

    /**
     * 选中文字可点击，textView 需显示本字符串
     */
    fun onClick(textView: TextView, @ColorRes color: Int, action: () -> Unit) = span(object : ClickableSpan() {
        override fun onClick(widget: View) = action()

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(context, color)
            ds.isUnderlineText = false
        }
    }).also {
        // LinkMovementMethod is what delivers taps to the ClickableSpan. The transparent highlight
        // hides the tint otherwise shown while the link is pressed.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }
}
