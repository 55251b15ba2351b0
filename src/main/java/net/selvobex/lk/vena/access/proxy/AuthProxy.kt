/*
 * Keeps one shared instance that runs login and logout. onLogin works only when no user is logged
 * in: it stores the caller's callback, calls HttpImpl's isEmulator and opens the AuthBroad login
 * entry. onLogInCallBack later hands the result string to that callback, and endLogin drops it.
 * userClear shuts down KXF, signs out of the third-party SDK that matches the stored login type,
 * clears AuthInfo and may tell the exit listener.
 */
package net.selvobex.lk.vena.access.proxy

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.extra_helper.third_auth.FaceBookSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.GoogleSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.LineSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.SevenPlayTwitterManager
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.TiktokManager
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.PresentPackBroad
import net.selvobex.lk.vena.util.HttpImpl
import net.selvobex.lk.vena.window.xf.KXF

class AuthProxy private constructor() {

    /**
     * Listener that userClear calls after clearing the login, but only when notifyExit is true. It
     * is set through setUserLoginExit.
     */
    private var mAccessExit: AccessExit? = null

    companion object {
        private var mInstance: AuthProxy? = null
        fun getInstance(): AuthProxy =
            mInstance ?: AuthProxy().also { mInstance = it }
    }

    /**
     * Set by each onLogin and cleared only by endLogin. A later onLogin replaces it, even with
     * null.
     */
    private var mAccessCallback: AccessCallback? = null

    val userLoginExit: AccessExit? get() = mAccessExit

    fun onLogin(mActivity: Activity, mAccessCallback: AccessCallback?) {
        // isLogOut being false means a user is already logged in. In that case the method shows a
        // toast and returns without replacing the stored callback.
        if (!isLogOut()) {
            ToastView.toastInfo(mActivity, mActivity.getString(R.string.lk_user_log_out_not_yet))
            return
        }
        this.mAccessCallback = mAccessCallback
        HttpImpl.getInstance().isEmulator()
        AuthBroad.entry(mActivity)
    }

    fun onExitLogin(mActivity: Activity) {
        userClear(mActivity, false)
    }

    /**
     * When nobody is logged in, this opens login with a null callback, so onLogInCallBack will not
     * forward that login's result to any earlier caller.
     */
    fun enterUserCenter(mActivity: Activity) {
        if (isLogOut()) {
            onLogin(mActivity, null)
        } else {
            PresentPackBroad.entryUserCenter(mActivity)
        }
    }

    fun enterServiceCenter(mActivity: Activity) {
        if (isLogOut()) {
            onLogin(mActivity, null)
        } else {
            PresentPackBroad.entryService(mActivity)
        }
    }

    fun setUserLoginExit(mAccessExit: AccessExit?) {
        this.mAccessExit = mAccessExit
    }

    /**
     * notifyExit defaults to true; onExitLogin passes false, so a logout the user asked for does not
     * notify the exit listener.
     */
    fun userClear(mActivity: Activity?, notifyExit: Boolean = true) {
        KXF.getInstance().onDestroy(mActivity)
        // The match is exact and case-sensitive, so it must be "TikTok" and not "tiktok". A null
        // user or any other type skips the SDK logout, but AuthInfo is still cleared.
        when (LKAccording.userEvent().loginUserInfo()?.mLogInType) {
            "facebook" -> {
                deleteFacebook()
            }

            "google" -> {
                // Google logout needs a Context, so a null activity falls back to the context from
                // LKAccording.
                deleteGoogle(mActivity ?: LKAccording.getContext())
            }

            "line" -> {
                deleteLINE()
            }

            "twitter" -> {
                deleteTwitter()
            }

            "TikTok" -> {
                deleteTiktok()
            }
        }
        // Runs after the provider branch, so the login type has already been read before this call
        // clears the local login.
        AuthInfo.exitLogin()

        if (notifyExit) userLoginExit?.onLoginExit()
    }

    private fun deleteTiktok() {
        TiktokManager.instance.logOut()
    }

    private fun deleteFacebook() {
        FaceBookSdkManager.getInstance().logout()
    }

    private fun deleteGoogle(context: Context) {
        GoogleSdkManager.getInstance().logOut(context)
    }

    private fun deleteLINE() {
        LineSdkManager.getInstance().logOut()
    }

    private fun deleteTwitter() {
        SevenPlayTwitterManager.getInstance().logOut()
    }

    fun getUuid(): String {
        return AuthInfo.getUuid()
    }

    fun isLogOut(): Boolean {
        return AuthInfo.isLoginOut()
    }

    fun loginUserInfoStr(): String {
        // Returns "" when logged out. Otherwise it returns the AuthInfo user serialized to JSON by
        // Gson.
        return when (isLogOut()) {
            true -> ""
            false -> GsonUtils.toJson(AuthInfo.getLogInUser())
        }
    }

    fun loginUserInfo(): AuthUser? {
        return AuthInfo.getLogInUser()
    }

    fun onLogInCallBack(userInfoStr: String) {
        // An empty string only skips setting the refresh-token flag; the stored callback still
        // receives "".
        if (userInfoStr.isNotEmpty()) {
            LKAccording.getConfigurator().withReFreshTokenOver(true)
        }

        // With no stored callback, nothing further happens, and mHintUserInfo is left unchanged.
        mAccessCallback?.let {
            KXF.getInstance().mHintUserInfo = true
            it.onLoginSuccess(userInfoStr)
        }
    }

    fun endLogin() {
        mAccessCallback = null
    }
}
