/*
 * Shows an account label and three password inputs (current, new, confirm) and exposes what the
 * user typed. The two setters only store values; initView reads them once, so values set after
 * initView has run are not reflected on screen. The getters fall back to an empty string while the
 * inputs are unbound.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.password_setting.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel

class PasswordSettingViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView) {

    private var mAccount: TextView? = null
    private var mPrimaryPw: EditTextWithDelete? = null
    private var mConfirmPw: EditTextWithDelete? = null
    private var mNewPw: EditTextWithDelete? = null
    private var mPrimaryPwFrame: View? = null//默认可见

    /*外部数据*/
    private var mAccountTxt = ""
    private var isResetPw = true//重置密码

    override fun getLayoutId(): Int {
        return R.layout.lk_password_setting_view_holder
    }

    override fun initView() {
        mContentView?.let {
            mAccount = it.findViewById(R.id.password_setting_account)
            mPrimaryPw = it.findViewById(R.id.password_setting_primary_pw)
            mNewPw = it.findViewById(R.id.password_setting_new_pw)
            mConfirmPw = it.findViewById(R.id.password_setting_confirm_pw)
            mPrimaryPwFrame = it.findViewById(R.id.password_setting_primary_pw_frame)
        }
        mAccount?.text = mAccountTxt

        // Only hides the current-password frame when isResetPw is false. Nothing here shows it
        // again, so its visible state comes from the layout.
        if(isResetPw.not()) mPrimaryPwFrame?.visibility = View.GONE
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Keeps the base class's parameters but forces full width.
        return super.layoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * This returns an empty string when the input was never found. Callers can compare it directly
     * without null checks, and the same holds for newPw and confirmPw.
     */
    val primaryPw: String
        get() = mPrimaryPw?.textString ?: ""
    val newPw: String
        get() = mNewPw?.textString ?: ""
    val confirmPw: String
        get() = mConfirmPw?.textString ?: ""




    /*设置几个默认值*/

    fun setOnAccountTxt(mAccountTxt: String) {
        this.mAccountTxt = mAccountTxt
    }
    fun setOnResetPw(isResetPw: Boolean) {
        this.isResetPw = isResetPw
    }

}
