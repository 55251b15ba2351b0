/*
 * Starts the Twitter authorization through the shared SevenPlayTwitterManager, with this screen as
 * both host and callback. Activity results are forwarded to the manager, and the screen finishes
 * when the manager calls close.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.funds.util.ToastView

/**
 * Hosts the Twitter authorization and closes when it ends, showing the failure's message.
 */
class SevenPlayTwitterBroad : KBaseBroad(), SevenPlayTwitterManager.AuthTwitterPageCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fresh start begins the authorization, so a recreated screen does not start it
        // twice.
        if (savedInstanceState == null) SevenPlayTwitterManager.getInstance().authTwitter(this, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        SevenPlayTwitterManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    override fun close(message: String?) {
        // A null or empty message closes without a toast.
        if (!message.isNullOrEmpty()) ToastView.toastInfo(this, message)
        finish()
    }

    companion object {
        fun entry(activity: Activity) {
            activity.startActivity(Intent(activity, SevenPlayTwitterBroad::class.java))
        }
    }
}
