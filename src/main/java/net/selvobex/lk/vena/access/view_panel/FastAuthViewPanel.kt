/*
 * A full-screen panel that lets the user log in as a guest, open the service terms or privacy
 * policy, or switch to account login. Clicks on six buttons all go through onClick. Guest login
 * requires the agreement checkbox to be ticked. It then posts to "/tourist" with the channel
 * value. On success onLogInUser records analytics, saves the user, notifies the user event
 * callback with the user as JSON, and finishes the hosting Activity. The panel's own lifecycle and
 * removal come from AbsViewPanel.
 */
package net.selvobex.lk.vena.access.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast

import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.instrue.JChannelUtil
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.config_holder.LKPath
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleFromLeftAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.web.WebViewBroad

class FastAuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mCheckBox: CheckBox? = null

    /**
     * Called when the account-login button is tapped, just before this panel removes itself. A
     * null value just removes the panel.
     */
    var onAccountLogin: (() -> Unit)? = null

    /**
     * Read only in initView, so it must be set before the view is built; later changes do not
     * reach the checkbox.
     */
    var isCheckBoxChecked: Boolean = false

    override fun initView() {
        mCheckBox = mContentView?.findViewById(R.id.main_july_mobile_reg_rb)
        mCheckBox?.isChecked = isCheckBoxChecked
        intArrayOf(
            R.id.btn_dialog_s,
            R.id.btn_mobile_reg_clause,
            R.id.btn_mobile_reg_policy,
            R.id.btn_dialog,
            R.id.btn_tip,
            R.id.play_page_back
        ).forEach {
            mContentView?.findViewById<View?>(it)?.setOnClickListener(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_fast_login_dialog
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.play_page_back -> removeFromParent()

            R.id.btn_dialog_s -> {
                mCheckBox?.apply {
                    // The return inside the inline apply leaves onClick itself, so touristLogin is
                    // skipped while the box is unticked. If the checkbox view is missing, the
                    // check is skipped and login proceeds.
                    if (!isChecked) {
                        Toast.makeText(
                            LKAccording.getContext(),
                            LKAccording.getContext().resources.getString(R.string.lk_tip),
                            Toast.LENGTH_LONG
                        )
                            .show()
                        return
                    }
                }
                touristLogin()
            }

            R.id.btn_mobile_reg_clause, R.id.btn_tip -> {
                WebViewBroad.entry(
                    context = mContext,
                    title = LKAccording.getContext().getString(R.string.lk_str_service_terms),
                    agent = LKPath.serviceIdeal()
                )
            }

            R.id.btn_mobile_reg_policy -> {
                WebViewBroad.entry(
                    context = mContext,
                    title = LKAccording.getContext().getString(R.string.lk_str_privacy_policy),
                    agent = LKPath.registerProtocol()
                )
            }

            R.id.btn_dialog -> {
                onAccountLogin?.invoke()
                removeFromParent()
            }
        }
    }

    private fun touristLogin() {
        post("/tourist")
            .addParam("inv", JChannelUtil.getChannel(mContext) ?: "")
            .asyncObj(
                mContext,
                ModulesClazz(AuthUser::class.java)
            ) { res ->
                res.success { user: AuthUser ->
                    onLogInUser(user)
                }
                res.failure {
                    ToastView.toastInfo(LKAccording.getContext(), it.msg)
                }
                res.cancel {
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        LKAccording.getContext()
                            .getString(R.string.lk_str_network_connection_exception)
                    )
                }
            }
    }

    private fun onLogInUser(response: AuthUser?) {
        // A registered user gets the user id set and a sign-in event. A null response or an
        // unregistered user only logs the login event.
        if (response != null && response.isRegister) {
            AnalyticsEventAid.instance.userId(response.userid ?: "")
            AnalyticsEventAid.instance.gameSigIn()
        } else {
            AnalyticsEventAid.instance.inLogin()
        }
        // The response is saved even when it is null, before the success toast and callback.
        AuthInfo.saveLogInUser(response)
        ToastView.toastInfo(
            mContext,
            mContext.getString(R.string.lk_str_login_success_hint)
        )
        // mContext must be an Activity, since the cast in the next step throws otherwise.
        // Finishing it closes the whole login screen, not just this panel.
        LKAccording.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // The previous panel fades out while this one slides in from the left.
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }
}
