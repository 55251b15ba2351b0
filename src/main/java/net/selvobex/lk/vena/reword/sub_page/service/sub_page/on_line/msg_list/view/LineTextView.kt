package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that reports its line count after each layout that changes it.
 */
class LineTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatTextView(context, attrs, defStyle) {

    private var mLineCountChange: ((Int) -> Unit)? = null
    private var mLines = -1

    fun setLineCountChange(lineCountChange: (Int) -> Unit) {
        mLineCountChange = lineCountChange
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (lineCount != mLines) {
            mLines = lineCount
            // Posted, because the listener may change other views' visibility.
            post { mLineCountChange?.invoke(mLines) }
        }
    }
}
