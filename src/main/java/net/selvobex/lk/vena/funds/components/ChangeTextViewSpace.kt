/*
 * Lays out a label whose characters are spread evenly across the row when the text is entirely
 * Chinese, and shown as one plain text otherwise. Both texts come from XML attributes. The end
 * text always joins the final piece, so a suffix such as a colon sits right after the last
 * character.
 */
package net.selvobex.lk.vena.funds.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import net.selvobex.lk.vena.R

class ChangeTextViewSpace @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private var mTextViewTxt = ""
    private var mTextViewEndTxt = ""

    init {
        orientation = HORIZONTAL
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChangeTextViewSpace)
        mTextViewTxt = typedArray.getString(R.styleable.ChangeTextViewSpace_mTextViewTxt) ?: ""
        mTextViewEndTxt =
            typedArray.getString(R.styleable.ChangeTextViewSpace_mTextViewEndTxt) ?: ""
        typedArray.recycle()
        applySpacing(context, attrs)
    }

    private fun applySpacing(context: Context, attrs: AttributeSet?) {
        if (mTextViewTxt.isEmpty()) return
        // Each character gets its own TextView built from the same attrs, so XML text styling
        // carries to every piece; between pieces, a zero-width spacer of weight 1 takes an equal
        // share of spare width. Example: "姓名" with end ":" gives [姓][spacer][名:].
        if (isAllChinese(mTextViewTxt)) {
            for (i in mTextViewTxt.indices) {
                val titleText = TextView(context, attrs)
                if (i != mTextViewTxt.length - 1) {
                    titleText.text = mTextViewTxt[i].toString()
                } else {
                    titleText.text = StringBuilder(mTextViewTxt[i].toString()).also { builder ->
                        builder.append(mTextViewEndTxt)
                    }
                }
                addView(titleText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                if (i != mTextViewTxt.length - 1) {
                    addView(View(context), LayoutParams(0, 1, 1.0f))
                }
            }
        } else {
            val titleText = TextView(context, attrs)
            titleText.text = StringBuilder(mTextViewTxt).also { builder ->
                builder.append(mTextViewEndTxt)
            }
            addView(titleText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
    }

    private fun isEnglish(charaString: String): Boolean {
        return charaString.matches("^[a-zA-Z]*".toRegex())
    }

    /**
     * Spaces count as Chinese and the check runs on the trimmed text, stopping at the first other
     * character.
     */
    private fun isAllChinese(str: String): Boolean {
        var allChinese = true
        for (c: Char in str.trim()) {
            allChinese = if (c == ' ' || isChineseChar(c)) {
                true
            } else {
                false
            }
            if (!allChinese) {
                break
            }
        }
        return allChinese
    }

    private fun isChineseChar(ch: Char): Boolean {
        // Accepts the CJK Unified Ideographs range U+4E00 to U+9FA5 and Extension A, U+3400 to
        // U+4DBF.
        return ch in '\u4e00'..'\u9fa5' || ch in '\u3400'..'\u4DBF'
    }
}
