/*
 * Shows a quick sign-in panel that lists previously used accounts. initView fills mLs from the
 * stored account list and preselects the first entry. Tapping login checks the agreement checkbox
 * and may show a first-launch protocol dialog. It then posts the chosen account's uid and token to
 * "/token", unless that uid is already the current user. A dropdown popup lets the user pick or
 * delete accounts while selectedItemPosition stays on the same entry, and the edited mLs is
 * written back through AuthInfo.setAccounts when the panel leaves its parent or a login succeeds.
 */
package net.selvobex.lk.vena.access.user_account_switch

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthAlertDialog
import net.selvobex.lk.vena.access.view_panel.AuthViewPanel
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.config_holder.LKPath
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.web.view_holder.WebViewUserDeal

class TokenAuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView),
    View.OnClickListener {

    private var mCheckbox: CheckBox? = null
    private var mDropIcon: View? = null
    private var username: TextView? = null
    private var mUserList: View? = null
    /**
     * Working copy of the saved accounts in display order. Popup edits change only this list, and
     * it is persisted only on removal from the parent or after a successful login.
     */
    val mLs: MutableList<AuthUser> = mutableListOf()
    /**
     * Index into mLs of the account shown in tv_username. It stays 0 for an empty list and is
     * adjusted on deletion so it keeps naming the same account.
     */
    private var selectedItemPosition: Int = 0
    private var mAdapter: ArrayAdapter<AuthUser>? = null

    override fun getLayoutId(): Int
        = R.layout.lk_july_token_view_holder

    /**
     * Overrides the base parameters so the panel fills its parent in both directions and is
     * centred.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun initView() {
        mCheckbox = mContentView?.findViewById(R.id.main_july_mobile_reg_rb)
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)

        // One listener serves all five views, and onClick dispatches on the view id.
        intArrayOf(
            R.id.btn_login,
            R.id.rl_other_login,
            R.id.tv_username,
            R.id.btn_tip,
            R.id.cs_page_back
        ).forEach { id ->
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }


        mLs.addAll(onAccountList())
        // With no saved accounts the label keeps its layout text, and login does nothing because
        // the range check in onClick fails.
        if (mLs.isNotEmpty()) {
            selectedItemPosition = 0
            username?.text = mLs[0].user
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> {
                if (DebouncingUtils.isValid(v)) onVanish()
            }

            R.id.btn_login -> {
                // A missing checkbox counts as accepted; only an unchecked one blocks login, with
                // a toast.
                if (mCheckbox != null && !mCheckbox!!.isChecked) {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.lk_tip))
                    return
                }
                showProtocol {
                    // Guards against an empty mLs, for example after every account was deleted
                    // from the popup.
                    if (selectedItemPosition >= 0 && selectedItemPosition < mLs.size) {
                        val user = mLs[selectedItemPosition]
                        user.token.let {
                            val uid = user.userid.orEmpty()
                            // A null userid compares as an empty string. If it matches the
                            // logged-in user, no request is sent and the activity simply closes.
                            if (AuthInfo.getUserid() != uid) {
                                onLogIn(it, uid)
                            } else {
                                (mContext as Activity).finish()
                            }
                        }
                    }
                }
            }

            R.id.rl_other_login -> {
                if (DebouncingUtils.isValid(v)) intoLogin()
            }

            R.id.tv_username -> onShowPop()
            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) onPolicy()
            }
        }
    }

    private fun onVanish() {
        (mContext as Activity).finish()
    }

    private fun onPolicy() {
        WebViewUserDeal(mContext, mParentView)
            .setWebUrl(LKPath.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    /**
     * Builds a new popup on every tap, as wide as mUserList and 160dp high, and anchors it 10px
     * below mUserList. mDropIcon stays selected while the popup is open and is cleared by the
     * dismiss listener.
     */
    private fun onShowPop() {
        mDropIcon?.isSelected = true
        val popView = LayoutInflater.from(mContext)
            .inflate(R.layout.lk_july_history_account_view_pop, null)
        val popRootView = popView.findViewById<ViewPanelRootView>(R.id.mContentP)
        val accountView = HistoryAccount(popRootView, this, mContext).also {
            // Falls back to a width of 0 when mUserList is null.
            it.mViewWidth = mUserList?.width ?: 0
            it.mViewHeight = SizeUtils.dp2px(160f)
            popRootView.addViewHolder(this, it)
        }

        val mDataPopWindow = PopupWindow(popView, accountView.mViewWidth, accountView.mViewHeight)
        accountView.apply {
            // A null index keeps the current selection, but the label is still refreshed and the
            // popup closes.
            onAction = {
                selectedItemPosition = it ?: selectedItemPosition
                username?.text = mLs[selectedItemPosition].user
                mDataPopWindow.dismiss()
            }
            // Receives the index of the deleted row in mLs. For example, with the selection at 3,
            // deleting 1 moves that account to 2 and decrements the index. Deleting 3 resets the
            // selection to the first entry, and deleting 5 leaves it unchanged.
            onItemDeleteAction = {
                if (it != null) {
                    mLs.remove(mLs[it])
                    if (mLs.isEmpty()) {
                        // Emptying the list closes the popup and opens the full login panel on
                        // top.
                        mDataPopWindow.dismiss()
                        intoLogin()
                    } else if (it == selectedItemPosition) {
                        selectedItemPosition = 0
                        username?.text = mLs[selectedItemPosition].user
                    } else if (it < selectedItemPosition) {
                        // Keep the selection on the same account after the list shifts
                        selectedItemPosition--
                    }
                }
            }
        }

        mDataPopWindow.apply {
            setOnDismissListener { mDropIcon?.isSelected = false }
            isOutsideTouchable = true
            isTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            animationStyle = android.R.style.Animation_Toast
            showAsDropDown(mUserList, 0, 10)
        }
    }

    // On first launch with a configured protocol, the protocol dialog is shown before continuing
    private fun showProtocol(mCallBack: (() -> Unit)?) {
        if (LKAccording.getConfigurator().getGameApiUrl()?.protocol.isNullOrEmpty()) {
            mCallBack?.invoke()
        } else {
            if (LKAccording.getConfigurator().isFirstLaunched()) {
                val showDialog = AuthAlertDialog(mContext)
                XPopup.Builder(mContext)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        // The callback runs on any dismissal of the dialog, so closing it by any
                        // means still continues the login.
                        override fun beforeDismiss(popupView: BasePopupView?) {
                            mCallBack?.invoke()
                        }
                    })
                    .shadowBgColor(Color.TRANSPARENT)
                    .asCustom(showDialog)
                    .show()
            } else {
                mCallBack?.invoke()
            }
        }
    }

    /**
     * Exchanges the stored token for a fresh AuthUser. Success goes to onLogInUser. Failure toasts
     * the server message and, for code 400, opens the full login panel. Cancellation toasts a
     * network error.
     */
    private fun onLogIn(token: String, uid: String) {
        "/token".post()
            .addParam("uid", uid)
            .addParam("token", token)
            .asyncObj<AuthUser>(mContext, ModulesClazz<AuthUser>(AuthUser::class.java)) { resultCall ->
                resultCall.success {
                    onLogInUser(it)
                }

                resultCall.failure {
                    ToastView.toastInfo(LKAccording.getContext(), it.msg)
                    if (it.code == AuthInfo.REQUEST_HTTP_RESULT_CODE_400) intoLogin()
                }

                resultCall.cancel {
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        LKAccording.getContext().getString(R.string.lk_str_network_connection_exception)
                    )
                }
            }
    }

    /**
     * Logs a sign-in with the user id when isRegister is true, or an inLogin event otherwise. It
     * then stores mLs, saves the user over its record there and passes its JSON to the login
     * callback, all before the activity finishes.
     */
    private fun onLogInUser(user: AuthUser?) {
        if (user?.isRegister == true) {
            AnalyticsEventAid.instance.userId(user.userid.orEmpty())
            AnalyticsEventAid.instance.gameSigIn()
        } else {
            AnalyticsEventAid.instance.inLogin()
        }
        AuthInfo.setAccounts(mLs)
        AuthInfo.saveLogInUser(user)
        LKAccording.userEvent().onLogInCallBack(GsonUtils.toJson(user))
        (mContext as Activity).finish()
    }

    private fun onAccountList(): List<AuthUser> {
        // Throws if AuthInfo returns null. Lists of one or zero entries skip the sort. The list is
        // sorted in place with AccountOrder and then returned reversed, so the display order is
        // the opposite of AccountOrder's.
        val accountList = AuthInfo.getAccountList()!!
        if (accountList.size > 1) accountList.sortWith(AccountOrder())
        return accountList.reversed()
    }

    private fun onDelete(position: Int) {
        mAdapter?.remove(mAdapter?.getItem(position))
        if (mLs.isEmpty()) intoLogin()
    }

    private fun intoLogin() {
        AuthViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    /**
     * Both removal paths save mLs, so deletions made in the popup persist even when no login
     * happens.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        AuthInfo.setAccounts(mLs)
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        AuthInfo.setAccounts(mLs)
    }

    /**
     * Fades out the previous panel and shows this one at once, without an entry animation of its
     * own.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibility = View.VISIBLE
    }
}
