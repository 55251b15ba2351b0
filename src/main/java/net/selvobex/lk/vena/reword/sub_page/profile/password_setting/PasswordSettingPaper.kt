/*
 * Shows a screen where the user sets a password for the first time or resets an existing one. On
 * view setup it fetches /editPwdInfo behind a loading overlay, then builds the input panel, shows
 * the save button and picks set or reset mode from the issetPwd flag. Saving validates the panel's
 * three fields locally, posts them to /editPwd, and on success clears the user session and leaves
 * the activity. The mode flag written during the info load decides whether the old password is
 * required when saving.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.password_setting

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.components.statelayout.StateLayout
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.profile.password_setting.view_panel.PasswordSettingViewPanel

import org.json.JSONException
import org.json.JSONObject

class PasswordSettingPaper : KBasePaper(), ViewPanelProxy, View.OnClickListener {
    private var mPanelView: ViewPanelRootView? = null
    private var mLoading: StateLayout? = null
    private var mNavBack: TextView? = null
    private var keep: TextView? = null
    private var mTitle: TextView? = null
    private var mSettingViewHolder: PasswordSettingViewPanel? = null
    /**
     * Stays true (old password required) unless the info response reports issetPwd as "0".
     */
    private var isResetPw = true

    override fun getLayoutId(): Int {
        return R.layout.lk_password_setting_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.let{
            mPanelView = it.findViewById(R.id.mPanelView)
            mLoading = it.findViewById(R.id.mLoading)
            mNavBack = it.findViewById(R.id.mNavBack)
            keep = it.findViewById(R.id.keep)
            mTitle = it.findViewById(R.id.mTitle)
            mNavBack?.setOnClickListener(this)
            keep?.setOnClickListener(this)
            // Hidden until the info request succeeds, so the user cannot save before the panel
            // exists.
            keep?.visibility = View.GONE
            requestWpInfo()
        }
    }

    private fun requestWpInfo() {
        // The loading, error and content states of this overlay cover the panel area during the
        // info request.
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()
        "/editPwdInfo".post().run {
            asyncJsonString {
                successRaw {
                    // The raw response text arrives as the receiver; any parse error, such as a
                    // missing "info" object, falls through to the error state instead of showing
                    // content.
                    try {
                        onEditPwdInfo(this)
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setErrorTextEx("数据异常")
                        mLoading?.showError()
                    }
                }
                failure {
                    mLoading?.setErrorTextEx(msg)
                    mLoading?.showError()
                }
                // A cancelled request is reported with the no-network message.
                cancel {
                    mLoading?.setErrorTextEx(LKAccording.getContext().getString(R.string.lk_str_not_network))
                    mLoading?.showError()
                }
            }
        }
    }

    @Throws(JSONException::class)
    private fun onEditPwdInfo(json: String) {
        // getJSONObject throws when "info" is absent, and requestWpInfo turns that into the error
        // state.
        val info = JSONObject(json).getJSONObject("info")
        val account = info.optString("nick")

        if (mPanelView != null) {
            // The panel is only built if the layout contains the panel root view; otherwise
            // mSettingViewHolder stays null.
            mSettingViewHolder = PasswordSettingViewPanel(this._mActivity, mPanelView as ViewGroup)
            mSettingViewHolder!!.setOnAccountTxt(account)
            // Only "0" hides the old password field, as only "0" lets a save go without it.
            mSettingViewHolder!!.setOnResetPw("0" != info.optString("issetPwd"))
            mSettingViewHolder!!.addToParent(this)
        }
        keep?.visibility = View.VISIBLE

        // 是否设置过密码
        val issetPwd = info.optString("issetPwd")
        // For example, "1" gives the reset title and requires the old password, and "0" gives the
        // set title with no old password. Any other value leaves the title unchanged and isResetPw
        // at its default of true.
        if (issetPwd == "1") {
            mTitle?.text = _mActivity.getString(R.string.lk_pw_reset)
            isResetPw = true
        } else if (issetPwd == "0") {
            mTitle?.text = _mActivity.getString(R.string.lk_pw_set)
            isResetPw = false
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mNavBack ->pop()
            R.id.keep ->sendOver()
        }
    }

    private fun sendOver() {
        // A missing panel yields empty strings, so the first check below stops the save.
        val newPwd = mSettingViewHolder?.newPw ?: ""
        val confirmNewPwd = mSettingViewHolder?.confirmPw ?: ""
        val userPwd = mSettingViewHolder?.primaryPw ?: ""

        if (newPwd.isEmpty()) {
            ToastView.toastInfo(this._mActivity, this._mActivity.getString(R.string.lk_pwd_setting_input_pwd))
            return
        }

        // The old password is only required in reset mode; in set mode it is sent as an empty
        // string.
        if (userPwd.isEmpty() && isResetPw) {
            ToastView.toastInfo(this._mActivity, this._mActivity.getString(R.string.lk_pwd_setting_input_pri_pwd))
            return
        }

        // Checks run in order: new password present, old password present in reset mode, then new
        // and confirmation equal. Only the first failing check shows a toast.
        if (newPwd != confirmNewPwd) {
            ToastView.toastInfo(this._mActivity, this._mActivity.getString(R.string.lk_pwd_setting_pri_eq_new))
            return
        }

        "/editPwd".post().run {
            addParam("old_pass", userPwd)
            addParam("new_pass", newPwd)
            addParam("q_pass", confirmNewPwd)
            asyncJsonString(_mActivity, true){
                successRaw {
                    // The response body is ignored; any success means the password changed and the
                    // user must log in again.
                    onEnterLogin()
                }
                failure {
                    ToastView.toastInfo(_mActivity, msg)
                }
                cancel {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_str_not_network))
                }
            }
        }
    }

    private fun onEnterLogin() {
        ToastView.toastInfo(_mActivity, LKAccording.getContext().getString(R.string.lk_m_log_in_again))
        // The user data is cleared before AuthBroad.authEntry is called and the activity is
        // finished.
        LKAccording.userEvent().userClear(this._mActivity)
        AuthBroad.authEntry(_mActivity)
        this._mActivity.finish()
    }

    companion object {
        fun newInstance(): PasswordSettingPaper {
            // The arguments bundle is empty because the screen needs no input.
            val args = Bundle()
            val fragment = PasswordSettingPaper()
            fragment.arguments = args
            return fragment
        }
    }
}
