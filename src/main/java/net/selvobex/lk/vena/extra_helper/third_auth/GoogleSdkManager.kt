/*
 * Runs Google sign-in through the calling activity's result registry and turns the signed-in
 * account into an AuthData with the Google id and display name. auth registers a launcher,
 * SignInResult builds the sign-in intent from a lazily created client, and onGoogleIntent
 * unregisters the launcher and parses the result. Any exception goes to onFailure, and an
 * ApiException also shows a toast. The shared instance keeps the client until logOut discards it.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording

class GoogleSdkManager private constructor() {
    /**
     * Set by callers and used once by GoogleSdkBroad, which invokes it and then sets it to null.
     */
    var mGotCall: ((AuthData) -> Unit)? = null
    private var mGoogleSignInClient: GoogleSignInClient? = null
    fun auth(mContext: Context, onFailure: (() -> Unit)? = null, result: (AuthData) -> Unit) {
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        val mActivity = mContext as AppCompatActivity
        // A launcher left from an earlier screen is dropped, so the result reaches this screen's callbacks.
        unRegister()
        mSignInLauncher =
            mActivity.activityResultRegistry.register(TAG, SignInResult()) { mIntent ->
                onGoogleIntent(mIntent, result, onFailure)
            }
        // Passing TAG as input is what makes SignInResult build the Google intent; any other
        // string would launch an empty Intent.
        mSignInLauncher?.launch(TAG)
    }

    fun logOut(mContext: Context) {
        if (mGoogleSignInClient == null) {
            // A client is needed to sign out even if this instance never signed in. It is
            // discarded afterwards, so the next sign-in builds a fresh one.
            mGoogleSignInClient = createGoogleSign(mContext)
        }
        mGoogleSignInClient?.signOut()
        mGoogleSignInClient = null
    }

    private var mSignInLauncher: ActivityResultLauncher<String>? = null
    private fun unRegister() {
        mSignInLauncher?.unregister()
        mSignInLauncher = null
    }

    private fun onGoogleIntent(
        mIntent: Intent?,
        result: (AuthData) -> Unit,
        onFailure: (() -> Unit)?
    ) {
        // Unregistering first means each launcher serves one result, whether parsing succeeds or
        // throws.
        unRegister()
        try {
            onParseGoogleIntent(mIntent, result)
        } catch (e: Exception) {
            e.printStackTrace()
            onFailure?.invoke()
            if (e is ApiException) {
                ToastView.toastInfo(
                    LKAccording.getContext(),
                    if (e.statusCode == CommonStatusCodes.NETWORK_ERROR) {
                        StringBuilder(LKAccording.getContext().getString(R.string.lk_login_auth_failure))
                            .append("\n")
                            .append(LKAccording.getContext().getString(R.string.lk_str_not_network))
                            .toString()
                    } else {
                        StringBuilder(LKAccording.getContext().getString(R.string.lk_login_auth_failure))
                            .append("failed code=")
                            .append(e.statusCode)
                            .toString()
                    }
                )
            }
        }
    }

    private fun onParseGoogleIntent(
        mIntent: Intent?,
        result: (AuthData) -> Unit
    ) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(mIntent)
        // A launch that does not return RESULT_OK reaches here as an empty Intent from
        // parseResult. That Intent carries no signed-in account, so getResult throws and the
        // failure path runs.
        val account = task.getResult(ApiException::class.java)
        val mAuthData = AuthData(
            "google",
            token = account.id ?: "",
            name = account.displayName ?: ""
        )
        result.invoke(mAuthData)
    }

    private fun createGoogleSign(mContext: Context): GoogleSignInClient {
        // Asks for the account id and email on top of the default sign-in options.
        val mGoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestId()
            .requestEmail()
            .build()
        return GoogleSignIn.getClient(mContext, mGoogleSignInOptions)
    }

    private fun createGoogleSignInIntent(mContext: Context): Intent? {
        if (mGoogleSignInClient == null) {
            mGoogleSignInClient = createGoogleSign(mContext)
        }
        return mGoogleSignInClient?.signInIntent
    }

    private inner class SignInResult : ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String): Intent {
            return when (input) {
                TAG -> createGoogleSignInIntent(context) ?: Intent()
                else -> Intent()
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            return when (resultCode) {
                Activity.RESULT_OK -> intent
                else -> Intent()
            }
        }
    }

    companion object {
        private var mInstance: GoogleSdkManager? = null
        fun getInstance(): GoogleSdkManager {
            return mInstance ?: GoogleSdkManager().also {
                mInstance = it
            }
        }

        private const val TAG = "GoogleSdkManager"
    }
}
