/*
 * Runs LINE login through the calling activity's result registry and turns the returned result
 * into AuthData tagged "line", with the user id and display name. The shared instance holds at
 * most one registered launcher: auth replaces any earlier one, and the result handler unregisters
 * it before reading the result. On failure only a toast is shown and the callback is not invoked.
 * logOut builds its own API client from the channel id string resource.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineLoginApi
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording

class LineSdkManager private constructor() {
    private var mLineSignInResult: ActivityResultLauncher<Intent>? = null

    fun auth(mContext: Context, result: (AuthData) -> Unit) {
        // The context must be an AppCompatActivity; any other context makes this cast throw.
        val mActivity = mContext as AppCompatActivity
        // Unregistering first frees the TAG key, so the new registration holds the only result
        // callback.
        mLineSignInResult?.unregister()
        mLineSignInResult = mActivity.activityResultRegistry.register(TAG, ActivityResultContracts.StartActivityForResult()) {
            onLineResult(it, result)
        }
        mLineSignInResult?.launch(LineLoginApi.getLoginIntent(mContext, channelId()))
    }

    private fun onLineResult(mResult: ActivityResult, result: (AuthData) -> Unit) {
        mLineSignInResult?.unregister()
        mLineSignInResult = null
        val mLoginResult = LineLoginApi.getLoginResultFromIntent(mResult.data)
        val profile = mLoginResult.lineProfile
        // Success needs both the SUCCESS code and a profile; otherwise the error message is
        // appended to the failure toast.
        if (mLoginResult.responseCode == LineApiResponseCode.SUCCESS && profile != null) {
            result.invoke(AuthData("line", profile.userId, profile.displayName))
        } else {
            ToastView.toastInfo(
                LKAccording.getContext(),
                LKAccording.getContext().getString(R.string.lk_login_auth_failure) + mLoginResult.errorData.message
            )
        }
    }

    fun logOut() {
        val mClient = LineApiClientBuilder(LKAccording.getContext(), channelId()).build()
        // The LINE client's calls block, so they run off the main thread.
        Thread { mClient.logout() }.start()
    }

    private fun channelId() = LKAccording.getContext().getString(R.string.lk_line_channel_id)

    companion object {
        private var mInstance: LineSdkManager? = null
        fun getInstance(): LineSdkManager {
            return mInstance ?: LineSdkManager().also {
                mInstance = it
            }
        }

        private const val TAG = "LineSdkManager"
    }
}
