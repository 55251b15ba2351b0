/*
 * A screen that takes the redirect back from TikTok after login, turns it into a login result, and
 * then closes itself. onCreate reads the answer through the AuthApi held by TiktokManager. A code
 * is handed to onNotify, which stores the granted scopes and asks TiktokManager to exchange the
 * code for user info. An error answer is shown as a toast. Every path ends in finish(), and
 * onDestroy drops the shared AuthApi so the next TiktokManager.logIn can start a new request.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model.UserInfoTiktok
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording

class TiktokCallbackBroad : KBaseBroad() {



    companion object {
        /**
         * Starts this screen with an intent that carries no extras.
         */
        fun entry(activity: Activity) {
            activity.startActivity(Intent(activity, TiktokCallbackBroad::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_chanel_tiktok_call_back_activity)
        // Reads the AuthApi that TiktokManager.logIn created; when it is null the redirect intent
        // is not read at all and the screen closes, as it does for an answer it cannot read.
        TiktokManager.instance.authApi?.let { mAuthApi ->
            val mAuthResponse = mAuthApi.getAuthResponseFromIntent(intent, TiktokManager.instance.redirectUri())
            // A null answer from getAuthResponseFromIntent closes the screen without a message.
            mAuthResponse?.let {
                val authCode = it.authCode
                // A non-empty code wins over any error fields, so the error branch is only reached
                // when no code came back.
                if (authCode.isNotEmpty()) {
                    onNotify(authCode, it.grantedPermissions)
                } else if (it.errorCode != 0) {
                    // errorMsg is preferred, then authErrorDescription, and otherwise the error
                    // code with authError. For example, code 5 with errorMsg null and a
                    // description present formats authError with that description.
                    val errorMsg = if (null != it.errorMsg) {
                        LKAccording.getContext().getString(R.string.lk_error_code_with_message, it.errorCode, it.errorMsg)
                    } else if (null != it.authErrorDescription) {
                        LKAccording.getContext().getString(R.string.lk_error_code_with_error_description, it.authError, it.authErrorDescription)
                    } else {
                        LKAccording.getContext().getString(R.string.lk_error_code_with_error, it.errorCode, it.authError)
                    }
                    ToastView.toastInfo(this, errorMsg)
                    finish()
                } else finish()
            } ?: finish()
        } ?: finish()

    }

    private fun onNotify(
        authCode: String,
        grantedPermissions: String
    ) {
        Log.d("onNotify", "authCode received")
        // The scope update runs before the exchange, so the next authorize request asks for
        // exactly the scopes the user granted this time.
        TiktokManager.instance.updateGrantedScope(grantedPermissions)
        TiktokManager.instance.accessTokens(authCode, object : TiktokManager.TiktokAccessTokensCallBack {
            override fun onAccessToken(userInfo: UserInfoTiktok) {
                // If resetCallBack has already cleared the callback, the login result is dropped,
                // but the screen still closes.
                TiktokManager.instance.callBack?.onAccessToken(
                    AuthData(
                        type = "TikTok",
                        token = userInfo.openId,
                        name = userInfo.nickName
                    )
                )
                finish()
            }

            // Runs on the main thread, because TiktokManager posts failures there before calling
            // back.
            override fun onAccessTokenFailed(message: String) {
                ToastView.toastInfo(this@TiktokCallbackBroad, message)
                finish()
            }

        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // onAuthorize does nothing while an AuthApi is held, so clearing it here is what lets a
        // later login start a new request.
        TiktokManager.instance.clear()
    }

}
