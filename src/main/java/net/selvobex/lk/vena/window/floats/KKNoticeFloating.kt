/*
 * Inflates the notice layout into itself and keeps its text view, so callers set the message
 * through setContent and supply the close action through onCloseView.
 */
package net.selvobex.lk.vena.window.floats

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import net.selvobex.lk.vena.R

/**
 * A floating notice with a close button.
 */
class KKNoticeFloating(activity: Activity) : FrameLayout(activity) {

    private val mContent: TextView

    init {
        inflate(activity, R.layout.lk_july_notice_floating, this)
        mContent = findViewById(R.id.mNoticeContent)
    }

    fun setContent(content: String) {
        mContent.text = content
    }

    /**
     * Each call replaces the button's listener, so only the latest callback runs.
     */
    fun onCloseView(onClose: () -> Unit) {
        findViewById<View>(R.id.mNoticeClose).setOnClickListener { onClose() }
    }
}
