package net.selvobex.lk.vena.reword.sub_page

import android.view.View

/**
 * A page of the user centre: PresentPackFramePaper builds its menu from icon() and title() and
 * opens the page whose pageId() is asked for, telling each page through onPageOpenedStatus.
 */
interface PresentPackSubPage {
    fun icon(): Int

    fun title(): Int

    fun onRootView(): View

    fun pageId(): Int

    fun isPageOpened(): Boolean

    fun onPageOpenedStatus(mOpenedStatus: Boolean)

    /**
     * How long the page fades in when it is opened, in ms.
     */
    fun animateDuration(): Long = 300L

    fun onPageSupportVisible() {}

    fun onPageSupportInvisible() {}
}
