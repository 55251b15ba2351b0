/*
 * Shows an account-and-password login form inside a panel and submits it to the "/login" endpoint.
 * initView must run once mContentView exists, because it looks up the fields and the button there
 * and attaches the listeners. Typing in either field recomputes the button's selected state. A tap
 * on the button validates the fields, checks the policy gate, then posts the credentials. On
 * success, onLogInUser records analytics, saves the user, passes it on as JSON and finishes the
 * host Activity.
 */
package net.selvobex.lk.vena.access.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthEventProxy
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.PresentPackBroad

class AccountLoginViewPanel(
    context: Context,
    mParentView: ViewGroup
) : AbsViewPanel(context, mParentView), View.OnClickListener {

    /**
     * A callback that returns false stops onLogin. If it is null, the comparison with false fails,
     * so login goes ahead.
     */
    var onPolicyAgree: (() -> Boolean)? = null

    /**
     * Invoked on taps of the forget and register rows. When they are null, those taps do nothing.
     */
    var forgetAction: (() -> Unit)? = null
    var registerAction: (() -> Unit)? = null
    private var loginAccount: EditTextWithDelete? = null
    private var loginPass: EditTextWithDelete? = null
    private var btnLogin: TextView? = null

    override fun initView() {
        btnLogin = mContentView?.findViewById(R.id.btn_login)
        loginPass = mContentView?.findViewById(R.id.ext_pass)
        loginAccount = mContentView?.findViewById(R.id.ext_account)
        val entry = mContext
        // The account field is prefilled with the first saved account only when the host context
        // is an AuthEventProxy whose isAuthLogin is true. The !! throws if getAccountList returns
        // null.
        if (entry is AuthEventProxy && entry.isAuthLogin) {
            val accountList = AuthInfo.getAccountList()!!
            if (accountList.isNotEmpty()) {
                loginAccount?.setText(accountList[0].user ?: "")
            }
        }
        // Both listeners call checkV2, so the button is selected only while both fields hold text.
        loginAccount?.setOnAfterTextChanged {
            btnLogin?.isSelected = checkV2()
        }
        loginPass?.setOnAfterTextChanged {
            btnLogin?.isSelected = checkV2()
        }
        intArrayOf(
            R.id.contact_sever, R.id.ll_forget, R.id.ll_register,
            R.id.btn_login
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    /**
     * Drives only the button's look. A tap on an unselected button still runs check().
     */
    private fun checkV2(): Boolean {
        val pass = loginPass?.textString ?: ""
        val account = loginAccount?.textString ?: ""
        return pass.isNotEmpty() && account.isNotEmpty()
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_account_v2_login_view_holder
    }

    fun clear() {
        loginPass?.setText("")
        loginAccount?.setText("")
    }

    /**
     * Centers the panel and stretches it to the parent's full width, keeping the other parameters
     * from the base class.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // DebouncingUtils.isValid drops repeated taps on the same view that come within
                // its interval.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }

            R.id.ll_forget -> {
                forgetAction?.invoke()
            }

            R.id.ll_register -> {
                registerAction?.invoke()
            }

            R.id.btn_login -> {
                // An empty result means the form is valid. Any other text is shown as a toast and
                // the login is skipped.
                val check = check()
                if (check.isNotEmpty()) {
                    ToastView.toastInfo(mContext, check)
                    return
                }
                onLogin()
            }
        }
    }

    private fun showContactSever() {
        PresentPackBroad.entry(mContext)
    }

    /**
     * The password is checked before the account. With both fields empty, only the password
     * message is returned. Each message is the field's hint, or a string resource when the hint is
     * null.
     */
    private fun check(): String {
        val pass = loginPass?.textString ?: ""
        val account = loginAccount?.textString ?: ""
        if (pass.isEmpty()) return loginPass?.hint?.toString()
            ?: mContext.getString(R.string.lk_str_enter_password_hint)
        if (account.isEmpty()) return loginAccount?.hint?.toString()
            ?: mContext.getString(R.string.lk_str_enter_user_name_hint)
        return ""
    }

    private fun onLogin() {
        if (onPolicyAgree?.invoke() == false) return
        post("/login")
            .addParam("user", loginAccount?.textString ?: "")
            .addParam("pass", loginPass?.textString ?: "")
            .asyncObj(mContext, ModulesClazz(AuthUser::class.java)) { res ->
                res.success { response ->
                    onLogInUser(response)
                }
                res.failure {
                    ToastView.toastInfo(mContext, it.msg)
                }
                // A cancelled request shows a network-interruption message, loaded from the
                // context that LKAccording provides.
                res.cancel {
                    ToastView.toastInfo(
                        mContext,
                        LKAccording.getContext()
                            .getString(R.string.lk_str_network_intgerruption_and_check__hint)
                    )
                }
            }
    }



    /**
     * A null user takes the else branch, and it is still saved and sent as JSON. mContext must be
     * an Activity, or the cast before finish throws.
     */
    private fun onLogInUser(user: AuthUser?) {
        if (user?.isRegister == true) {
            AnalyticsEventAid.instance.userId(user.userid ?: "")
            AnalyticsEventAid.instance.gameSigIn()
        } else {
            AnalyticsEventAid.instance.inLogin()
        }
        AuthInfo.saveLogInUser(user)
        LKAccording.userEvent().onLogInCallBack(GsonUtils.toJson(user))
        (mContext as Activity).finish()
    }



    /**
     * Skips any animation and just makes the panel visible.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibility = View.VISIBLE
    }

}
