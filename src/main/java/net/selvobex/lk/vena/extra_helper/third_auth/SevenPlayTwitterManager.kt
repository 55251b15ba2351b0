/*
 * Wraps Twitter sign-in in one shared instance. twitterInit configures the SDK with the consumer
 * key and secret from resources, logIn stores the listener and opens SevenPlayTwitterBroad, and
 * authTwitter runs authorization against a given activity. On success the session becomes an
 * AuthData with user id and name, given once to the stored listener before the page is asked to
 * close. The activity hosting authorization must forward its results to onActivityResult for
 * either callback to fire.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording

class SevenPlayTwitterManager {

    private val mTwitterAuthClient: TwitterAuthClient by lazy { TwitterAuthClient ()}
    private var mAuthTwitterCallback: AuthTwitterCallback? = null

    /**
     * close receives null after a success, and the error message or an empty string after a
     * failure.
     */
    interface AuthTwitterPageCallback {
        fun close(message : String?)
    }

    interface AuthTwitterCallback {
        fun success(authData: AuthData)
    }

    fun twitterInit() {
        val twitterConfig = TwitterConfig.Builder(LKAccording.getContext())
            .logger(DefaultLogger(Log.DEBUG))
            .twitterAuthConfig(TwitterAuthConfig(twitterKey(), twitterSecret()))
            .debug(true)
            .build()
        Twitter.initialize(twitterConfig)
    }

    private fun twitterKey() = LKAccording.getContext().getString(R.string.lk_twitter_consumer_key)

    private fun twitterSecret() = LKAccording.getContext().getString(R.string.lk_twitter_consumer_secret)

    fun logIn(activity: Activity, mAuthTwitterCallback: AuthTwitterCallback?) {
        this.mAuthTwitterCallback = mAuthTwitterCallback
        SevenPlayTwitterBroad.entry(activity)
    }

    fun authTwitter(activity: Activity, pageCallback: AuthTwitterPageCallback?) {
        mTwitterAuthClient.authorize(activity, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>?) {
                val userName = result?.data?.userName ?: ""
                // With no session data, toString on the null id yields the text "null", not an
                // empty string.
                val userId = result?.data?.userId.toString()
                Log.i("userName", userName)
                Log.i("userId", userId)
                mAuthTwitterCallback?.success(AuthData("twitter", userId, name = userName))
                // Cleared after use, so one logIn delivers at most one success. A failure keeps
                // the listener for another attempt.
                mAuthTwitterCallback = null
                pageCallback?.close(null)
            }

            override fun failure(exception: TwitterException?) {
                mTwitterAuthClient.cancelAuthorize()
                Log.d(TAG, "failure: ${exception?.message}")
                pageCallback?.close(exception?.message?: "")
            }
        })
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data)
    }

    fun logOut() {
        // Stops any authorization in progress and clears the stored active session.
        mTwitterAuthClient.cancelAuthorize()
        TwitterCore.getInstance().sessionManager.clearActiveSession()
    }

    companion object {
        private var mManager: SevenPlayTwitterManager? = null

        fun getInstance(): SevenPlayTwitterManager {
            return mManager ?: SevenPlayTwitterManager().also {
                mManager = it
            }
        }

        private const val TAG = "TwitterManager"
    }
}
