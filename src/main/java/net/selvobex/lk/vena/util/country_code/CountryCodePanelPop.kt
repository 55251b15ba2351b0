/*
 * Shows the country-code picker as a drawer popup that is half the app screen wide and the full
 * screen high. onCreate builds a CountryCodePanelViewPanel inside the layout's mPopContainer and
 * copies anchorHeight and mCurrentCountryCode onto it, so both must be set before the popup is
 * created. The panel's own removal is switched off, and its selection callback is wrapped so that
 * a pick reaches this popup's callback and then dismisses the popup. onShow passes the status bar
 * height down to the panel, and onDismiss hides the system UI again.
 */
package net.selvobex.lk.vena.util.country_code

import android.content.Context
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.core.DrawerPopupView
import com.lxj.xpopup.util.XPopupUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.util.hideSysUI

class CountryCodePanelPop(context: Context) : DrawerPopupView(context),
    ViewPanelProxy {
    private val h = SizeUtils.dp2px(180F)
    var w = SizeUtils.dp2px(80F)

    var callback: ((CountryCodingV2) -> Unit)? = null

    var mCurrentCountryCode: CountryCodingV2? = null

    var anchorHeight = 0

    //region View|Variate
    private var mCountryCodePanel: CountryCodePanelViewPanel? = null
    //endregion

    override fun onCreate() {
        super.onCreate()
        //region Initial
        findViewById<ViewPanelRootView>(R.id.mPopContainer).also {
            val mCountryCodePanel = CountryCodePanelViewPanel(context, it)
            this.mCountryCodePanel = mCountryCodePanel
            mCountryCodePanel.anchorHeight = anchorHeight
            mCountryCodePanel.mCurrentCountryCode = mCurrentCountryCode
            it.addViewHolder(this, mCountryCodePanel)
            // The panel must not remove itself, because the wrapped callback below closes it
            // through dismiss().
            mCountryCodePanel.isAutoDis = false
            mCountryCodePanel.callback = {
                callback?.invoke(it)
                dismiss()
            }
        }
        //endregion
    }

    override fun getImplLayoutId(): Int {
        return R.layout.lk_dialog_country_picker_pop
    }

    override fun getMaxWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
    }

    override fun getPopupWidth(): Int {
        return getMaxWidth()
    }

    override fun getPopupHeight(): Int {
        return ScreenUtils.getAppScreenHeight()
    }


    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

    override fun onShow() {
        super.onShow()
        // With no host window the panel's anchor gets zero height.
        val statusBarHeight = if (hostWindow != null) XPopupUtils.getStatusBarHeight(hostWindow) else 0

        mCountryCodePanel?.onStatusBar(statusBarHeight)
    }

}
