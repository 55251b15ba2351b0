/*
 * Centered popup shown when the account has no password, capped at 60% of the app screen width.
 * The exit view dismisses it directly, while the tips_pw view first sets tips_pw so the owner's
 * dismiss callback can tell the two apart.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.account_setting

import android.content.Context
import android.view.View

import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.hideSysUI

class AccountSettingPop(context: Context) :
    CenterPopupView(context) {

    var tips_pw = false

    override fun getImplLayoutId(): Int {
        return R.layout.lk_account_setting_pop
    }

    override fun getMaxWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * 0.6f).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.exit).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.tips_pw).setOnClickListener {
            tips_pw = true
            dismiss()
        }
    }

    /**
     * Hides the system UI again after every dismissal, whichever view closed the popup.
     */
    override fun onDismiss() {
        super.onDismiss()
        hideSysUI(context)
    }

}
