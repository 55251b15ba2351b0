/*
 * Shows a page for changing the account name. When the view is created it posts /editPwdInfo
 * behind a loading layout, fills in the current nick, and uses issetPwd to choose between showing
 * the save button and showing a popup. When no password is set, closing the popup either opens the
 * password setting page or closes this page. Saving checks that both inputs are non-empty, posts
 * them to /editAccount and closes the page on success. The popup field also works as a show-once
 * guard, and isFirstRequestWp makes later visibility re-run the info request.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.account_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.profile.password_setting.PasswordSettingPaper

import org.json.JSONObject

class AccountSettingPaper : KBasePaper() {
    private var mLoading: LoadingLayout? = null
    private var accountSettingPop: AccountSettingPop? = null
    private var mTitle = ""
    private var mAccountPri: TextView? = null
    private var mKeep: TextView? = null
    private var mInputAccountNew: EditTextWithDelete? = null
    private var mSettingPassWord: EditTextWithDelete? = null


    companion object {
        /**
         * The title travels in the arguments so it survives re-creation; onCreate reads it back
         * into mTitle and falls back to an empty string.
         */
        fun newInstance(title: String): AccountSettingPaper {
            val bundle = Bundle()
            val mPaper = AccountSettingPaper()
            bundle.putString("title", title)
            mPaper.arguments = bundle
            return mPaper
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_account_setting_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("title") ?: ""
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        val titleView = view.findViewById<TextView>(R.id.mTitle)
        val mNavBack = view.findViewById<TextView>(R.id.mNavBack)
        titleView.text = mTitle
        mNavBack.setOnClickListener { pop() }
        mLoading = view.findViewById(R.id.mLoading)
        mAccountPri = view.findViewById(R.id.mAccountPri)
        mInputAccountNew = view.findViewById(R.id.account_setting_input_account_new)
        mSettingPassWord = view.findViewById(R.id.account_setting_pass_word)
        mKeep = view.findViewById(R.id.keep)
        mKeep?.setOnClickListener {
            onKeep()
        }
        // Save stays hidden until onEditPwdInfo sees that a password is set, so a page with no
        // password never shows it.
        mKeep?.visibility = View.GONE
        requestWpInfo()
    }

    /**
     * The new account is checked before the password, so with both empty only the account prompt
     * shows; nothing is sent until both are non-empty.
     */
    private fun onKeep() {
        val account = mInputAccountNew?.textString ?: ""
        val password = mSettingPassWord?.textString ?: ""
        if (account.isEmpty()) {
            ToastView.toastInfo(
                _mActivity,
                LKAccording.getContext()
                    .getString(R.string.lk_account_setting_input_account_new)
            )
            return
        }
        if (password.isEmpty()) {
            ToastView.toastInfo(
                _mActivity,
                LKAccording.getContext()
                    .getString(R.string.lk_account_setting_input_pass_word)
            )
            return
        }
        // The password goes as pwd and the new account as nick. On success the page closes, on
        // failure the server message is shown, and a cancelled call is reported as no network.
        post("/editAccount").addParam("pwd", password).addParam("nick", account)
            .asyncJsonString(_mActivity, true) { callable ->
                successRaw(callable) {
                    ToastView.toastInfo(
                        _mActivity,
                        LKAccording.getContext()
                            .getString(R.string.lk_account_setting_succeed)
                    )
                    pop()
                }
                failure(callable) {
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                cancel(callable) {
                    ToastView.toastInfo(
                        _mActivity,
                        LKAccording.getContext()
                            .getString(R.string.lk_str_not_network)
                    )

                }

            }

    }

    /**
     * Puts the loading layout into loading, then into content once the response parses, or into
     * error with a message on a parse failure, a server failure or a cancellation.
     */
    private fun requestWpInfo() {
        mLoading?.showLoading()
        post("/editPwdInfo")
            .asyncJsonString { callable ->
                successRaw(callable) {
                    // Parsing runs inside try so that malformed JSON or a missing info object,
                    // which JSONObject throws on, ends in the data-exception error instead of a
                    // crash.
                    try {
                        onEditPwdInfo(it)
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.mErrorText =
                            LKAccording.getContext().getString(R.string.lk_data_exception)
                        mLoading?.showError()
                    }

                }
                failure(callable) {
                    mLoading?.mErrorText = it.msg
                    mLoading?.showError()
                }
                cancel(callable) {
                    mLoading?.mErrorText =
                        LKAccording.getContext().getString(R.string.lk_str_not_network)
                    mLoading?.showError()
                }
            }
    }


    /***
     * in initView() first request
     * so hold the way to callBack onSupportVisible()
     * reset action
     */
    private var isFirstRequestWp = false
    /**
     * Re-requests only after an earlier response reported issetPwd as 0; before that, becoming
     * visible does nothing here.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (isFirstRequestWp) {
            requestWpInfo()
        }
    }

    /**
     * optString returns an empty string for a missing key, so only an explicit "0" counts as no
     * password; any other value, a missing one included, reveals the save button.
     */
    private fun onEditPwdInfo(json: String) {
        val info = JSONObject(json).getJSONObject("info")
        val nick = info.optString("nick")
        mAccountPri?.text = nick
        if (info.optString("issetPwd") == "0") {
            isFirstRequestWp = true
            showPop()
        } else {
            mKeep?.visibility = View.VISIBLE
        }
    }

    private fun showPop() {
        // accountSettingPop is never cleared, so the popup shows at most once per page instance
        // even if the info request runs again.
        if (accountSettingPop != null) {
            return
        }
        accountSettingPop = AccountSettingPop(_mActivity)
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    // Closing the popup always leaves this page: a tap on the tips_pw view leads
                    // to the password page, and any other close simply pops it.
                    if (accountSettingPop != null && accountSettingPop?.tips_pw == true) {
                        toPw()
                    } else {
                        pop()
                    }
                }
            })
            .asCustom(accountSettingPop)
            .show()
    }

    private fun toPw() {
        startWithPop(PasswordSettingPaper.newInstance())
    }
}
