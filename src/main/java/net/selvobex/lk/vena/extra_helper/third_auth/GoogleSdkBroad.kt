/*
 * Shows a Google sign-in screen that starts GoogleSdkManager.auth when it is created. Once an
 * AuthData arrives, it waits 800 ms on the main thread, hands the data to the manager's mGotCall
 * listener, clears that listener and closes.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData

class GoogleSdkBroad : KBaseBroad() {
    private val mHandle: Handler = Handler(Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.google_sdk_broad)
        // No failure handler is passed, so only a successful sign-in reaches this block.
        GoogleSdkManager.getInstance().auth(this) {mAuthData->
            mHandle.postDelayed({
                GoogleSdkManager.getInstance().mGotCall?.invoke(mAuthData)
                GoogleSdkManager.getInstance().mGotCall = null
                finish()
            }, 800)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        fun entry(mContext : Context) {
            mContext.startActivity(Intent(mContext, GoogleSdkBroad::class.java))
        }
    }
}
