/*
 * Wraps Facebook sign-in in one shared instance and turns a finished login into an AuthData
 * holding the Facebook id and name. There are two paths. registerCallback plus login drive
 * LoginManager directly and report through JsFacebookLoginCallBack. resultRegister opens a
 * separate screen through the activity result registry and reads an AuthData back from its result
 * Intent. The SDK is initialised once, when the instance is first built.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording
import org.json.JSONException
import org.json.JSONObject

class FaceBookSdkManager private constructor() {
    /**
     * Built once per instance and handed to LoginManager in registerCallback, so login outcomes
     * are delivered through this object.
     */
    val callbackManager: CallbackManager =CallbackManager.Factory.create()
    /**
     * Set only between launch and result. onResult clears it, so a later resultRegister call
     * registers again with its own result lambda.
     */
    private var mSignInLauncher : ActivityResultLauncher<String>? = null
    init {
        // Runs once, when getInstance first builds the manager.
        FacebookSdk.sdkInitialize(LKAccording.getContext())
    }

    fun registerCallback(callBack: JsFacebookLoginCallBack?){
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                Log.d(TAG,"onSuccess")
                val accessToken = result.accessToken
                // The login result carries only a token, so a Graph me request fetches the
                // profile. Its reply arrives asynchronously, and only id and name are passed on; a
                // missing field becomes an empty string.
                val request = GraphRequest.newMeRequest(
                    accessToken
                ) { `object`: JSONObject?, response: GraphResponse? ->
                    if(callBack != null) {
                        val id = `object`?.optString("id")?: ""
                        val name = `object`?.optString("name")?: ""
                        callBack.onSuccess(AuthData("facebook", id, name = name))
                    }
                }
                request.parameters = bundleOf("fields" to "picture,name,id,email,permissions")
                request.executeAsync()
            }

            override fun onCancel() {
                callBack?.onCancel()
            }

            override fun onError(error: FacebookException) {
                if (error is FacebookAuthorizationException) {
                    Log.d(TAG, error.toString())
                    // After an authorization error any current session is logged out, so the next
                    // login starts without a token.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut()
                    }
                }
                val message: String? = error.message
                try {
                    // The SDK message is read as JSON. For example,
                    // {"errorMessage":"denied","errorCode":5} gives "denied(5)", and {} gives
                    // "(0)", because optString and optInt fall back to empty text and zero.
                    val json = JSONObject(message ?: "")
                    val errorMessage: String = json.optString("errorMessage")
                    val errorCode: Int = json.optInt("errorCode")
                    Log.d(TAG, errorCode.toString())
                    callBack?.onError("$errorMessage($errorCode)")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A message that is null or not valid JSON ends up here, and the caller gets
                    // an empty error text.
                    callBack?.onError("")
                }
            }
        })
    }

    fun login(context : Activity) {
        // The outcome goes to whatever listener registerCallback installed, so that call should
        // come first.
        LoginManager.getInstance().logInWithReadPermissions(context, listOf("public_profile", "email"))
    }

    fun resultRegister(mContext : Context, result: (AuthData) -> Unit) {
        // The context must be an AppCompatActivity; any other Context makes this cast throw
        // ClassCastException.
        val mActivity = mContext as AppCompatActivity
        if (mSignInLauncher == null) {
            mSignInLauncher = mActivity.activityResultRegistry.register(TAG, ResultRegister()) { mIntent->
                onResult(mIntent, result)
            }
        }
        // The "user_auth" input makes ResultRegister build the intent from
        // FaceBookLogInDelegateBroad.userAuth. Any other input would launch an empty Intent.
        mSignInLauncher?.launch("user_auth")
    }

    private fun unRegister() {
        mSignInLauncher?.unregister()
        mSignInLauncher = null
    }

    private fun onResult(mIntent: Intent?, result: (AuthData) -> Unit) {
        // The launcher is dropped on every result, successful or not, before the intent is read.
        unRegister()
        mIntent?: return
        val mData = mIntent.getSerializableExtra("accessToken")
        // Only an AuthData stored under "accessToken" reaches the caller. A launch that does not
        // return RESULT_OK yields an empty Intent from parseResult, so nothing is invoked.
        if(mData is AuthData) {
            result.invoke(mData)
        }
    }

    private inner class ResultRegister : ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String): Intent {
            return when(input) {
                "user_auth" -> FaceBookLogInDelegateBroad.userAuth(context)
                else -> Intent()
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            return when(resultCode) {
                Activity.RESULT_OK -> intent
                else -> Intent()
            }
        }
    }

    fun logout() {
        LoginManager.getInstance().logOut()
    }
    companion object {
        private var mInstance: FaceBookSdkManager? = null
        fun getInstance(): FaceBookSdkManager {
            return mInstance?: FaceBookSdkManager().also {
                mInstance = it
            }
        }

        private const val TAG = "FaceBookSdkManager"
    }
}
