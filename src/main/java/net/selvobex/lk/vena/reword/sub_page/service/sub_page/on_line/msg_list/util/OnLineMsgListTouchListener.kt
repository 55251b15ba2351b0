package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.effective.android.panel.PanelSwitchHelper

/**
 * A touch on the chat list closes the keyboard or the emoji panel; the touch itself goes on to the
 * list.
 */
class OnLineMsgListTouchListener(private val helper: PanelSwitchHelper?) : RecyclerView.SimpleOnItemTouchListener() {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_DOWN) {
            helper?.hookSystemBackByPanelSwitcher()
        }
        return false
    }
}
