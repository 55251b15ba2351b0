package net.selvobex.lk.vena.extra_helper.trade

/**
 * The screen hosting the pay web page, told when the page's back is pressed.
 */
interface PayWebViewHost {
    fun pageBack()
}
