/*
 * Shows a sign-up form with account, password and confirmation fields and an agreement checkbox,
 * then posts a registration request. initView binds the views, wires the click handlers and marks
 * the submit button selected while all three fields are non-empty. onRegister checks the input
 * locally, then posts to "/register". On success, onLogInUser records analytics, saves the user,
 * passes the user on as JSON and closes every panel. The agreement state comes in through
 * onDealInit, which must run before initView for the checkbox to show it, and goes back out
 * through onDealChange when this panel is closed.
 */
package net.selvobex.lk.vena.access.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.instrue.JChannelUtil
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.config_holder.LKPath
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleFromLeftAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.web.view_holder.WebViewUserDeal

class SignUpViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView),
    View.OnClickListener {
    private var mAccountTv: EditTextWithDelete? = null
    private var mPassTv: EditTextWithDelete? = null
    private var mConfirmPassTv: EditTextWithDelete? = null
    private var mCheckbox: CheckBox? = null
    /**
     * Starting agreement state given by onDealInit; also the value reported on close if the
     * checkbox view was never found.
     */
    private var isCheckBoxChecked: Boolean = false
    /**
     * Called with the agreement state each time removeFromParent runs.
     */
    private var onDealChange: ((Boolean) -> Unit)? = null

    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mCheckbox?.isChecked = isCheckBoxChecked
        // Both btn_tip and tv_policy open the policy page.
        intArrayOf(
            R.id.cs_page_back,
            R.id.cs_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy
        ).forEach { mContentView?.findViewById<View?>(it)?.setOnClickListener(this) }
        // The selected state is only a visual cue: a tap on cs_login always calls onRegister,
        // which checks the input again.
        val mbLogin = mContentView?.findViewById<View?>(R.id.cs_login)
        mAccountTv?.setOnAfterTextChanged {
            mbLogin?.isSelected = checkV2()
        }
        mPassTv?.setOnAfterTextChanged {
            mbLogin?.isSelected = checkV2()
        }

        mConfirmPassTv?.setOnAfterTextChanged {
            mbLogin?.isSelected = checkV2()
        }
    }

    /**
     * True only when all three fields have text, and a missing view counts as empty; for example
     * "a", "b", "" gives false.
     */
    private fun checkV2(): Boolean {
        val list = arrayOf<String>(
            mAccountTv?.textString ?: "",
            mPassTv?.textString ?: "",
             mConfirmPassTv?.textString ?: ""
        )
        return list.none {
            it.isEmpty()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_register_account_v2_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.gravity = Gravity.CENTER
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    /**
     * Back and submit run on every tap, while the three link targets go through
     * DebouncingUtils.isValid so quick repeat taps are dropped.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> {
                removeFromParent()
            }

            R.id.cs_login -> {
                onRegister()
            }

            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }

            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v)) {
                    onServer()
                }
            }

            R.id.tv_policy -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }

            else -> {}
        }
    }

    private fun onRegister() {
        val account = mAccountTv?.textString ?: ""
        val password = mPassTv?.textString ?: ""
        val confirmPassword = mConfirmPassTv?.textString ?: ""
        // An unchecked box shows a toast, and the bare return leaves onRegister; return@let only
        // ends the lambda, so a checked box goes on to the next check. If the checkbox view is
        // missing, this check is skipped.
        mCheckbox?.let {
            if (it.isChecked) return@let
            Toast.makeText(mContext, mContext.getString(R.string.lk_tip), Toast.LENGTH_LONG).show()
            return
        }
        // Only the account and password are tested here; an empty confirmation fails the equality
        // check below, for example password "abc" with confirmation "" shows the mismatch hint.
        if (account.isEmpty() || password.isEmpty()) {
            ToastView.toastInfo(
                mContext,
                LKAccording.getContext().getString(R.string.lk_str_name_or_password_not_null_hint)
            )
            return
        }

        // A plain string comparison, so case and trailing spaces count.
        if (confirmPassword != password) {
            ToastView.toastInfo(
                mContext,
                LKAccording.getContext().getString(R.string.lk_str_password_unequal_hint)
            )
            return
        }
        "/register".post()
            .addParam("user", account)
            .addParam("pass", password)
            .addParam("verify", confirmPassword)
            .addParam("inv", JChannelUtil.getChannel(mContext) ?: "")
            .asyncObj(modulesClazz = ModulesClazz(AuthUser::class.java)) {
                // The response body is parsed as an AuthUser through ModulesClazz.
                success {
                    onLogInUser(it)
                }

                failure {
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        it.msg
                    )
                }
                // A cancelled request shows the generic network-error message instead of a server
                // message.
                cancel {
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        LKAccording.getContext()
                            .getString(R.string.lk_str_network_connection_exception)
                    )
                }
            }
    }

    /**
     * onPolicy and onServer build the same web panel and differ only in the URL taken from LKPath;
     * the title is the app name.
     */
    private fun onPolicy() {
        WebViewUserDeal(mContext, mParentView)
            .setWebUrl(LKPath.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onServer() {
        WebViewUserDeal(mContext, mParentView)
            .setWebUrl(LKPath.serviceIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onLogInUser(authUser: AuthUser?) {
        // A user whose isRegister flag is set sends the user id and the sign-up event; any other
        // result, null included, sends the login event.
        if (authUser != null && authUser.isRegister) {
            AnalyticsEventAid.instance.userId(authUser.userid ?: "")
            AnalyticsEventAid.instance.gameSigIn()
        } else {
            AnalyticsEventAid.instance.inLogin()
        }
        // The user is saved before the JSON callback, so code reacting to the callback can already
        // read the saved user.
        AuthInfo.saveLogInUser(authUser)
        ToastView.toastInfo(
            mContext,
            LKAccording.getContext().getString(R.string.lk_str_register_success)
        )

        LKAccording.userEvent().onLogInCallBack(GsonUtils.toJson(authUser))
        // Every panel is closed, not just this one, so the screen that opened this form is not
        // shown again.
        removeAllFromParent()
    }

    /**
     * The previous panel fades out while this one slides in from the left.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // Runs after the base removal and prefers the live checkbox state; the value from
        // onDealInit is the fallback.
        onDealChange?.invoke(mCheckbox?.isChecked ?: isCheckBoxChecked)
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    fun onDealInit(isCheckBoxChecked: Boolean, onDealChange: ((Boolean) -> Unit)?): SignUpViewPanel {
        this.isCheckBoxChecked = isCheckBoxChecked
        this.onDealChange = onDealChange
        return this
    }
}
