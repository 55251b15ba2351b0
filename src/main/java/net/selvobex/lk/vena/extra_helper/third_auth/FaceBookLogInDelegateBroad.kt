/*
 * Runs the Facebook login on a screen of its own. It registers itself as the manager's callback,
 * starts the login, forwards activity results to the manager, and finishes on every outcome. Only
 * success sets RESULT_OK; cancel and error show a failure toast and leave the result unset.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData

/**
 * Runs the Facebook login and answers its caller with the AuthData under "accessToken".
 */
class FaceBookLogInDelegateBroad : KBaseBroad(), JsFacebookLoginCallBack {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FaceBookSdkManager.getInstance().registerCallback(this)
        // The login starts only when there is no saved state, so a recreated screen does not
        // launch a second login. The registration above still runs, so the new instance gets the
        // answer.
        if (savedInstanceState == null) FaceBookSdkManager.getInstance().login(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        FaceBookSdkManager.getInstance().callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSuccess(authData: AuthData) {
        setResult(RESULT_OK, Intent().putExtra("accessToken", authData))
        finish()
    }

    override fun onCancel() {
        // Cancel is reported as an error with an empty message, so the toast shows only the
        // failure text.
        onError("")
    }

    override fun onError(message: String) {
        ToastView.toastInfo(this, getString(R.string.lk_login_auth_failure) + message)
        finish()
    }

    companion object {
        fun userAuth(context: Context): Intent = Intent(context, FaceBookLogInDelegateBroad::class.java)
    }
}
