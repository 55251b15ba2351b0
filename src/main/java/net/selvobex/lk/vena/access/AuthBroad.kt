/*
 * Hosts the login flow as an activity whose mode comes from the "type" extra set by the companion
 * launchers. On create, an out_token launch clears the current user first. It then registers a
 * local receiver whose finish event closes the activity, and fetches the game API config if none
 * is loaded, again whenever the "GameApi" callback fires. It then stacks either the saved-account
 * panel or the full login panel into mRootContainer. Back presses pop stacked panels before
 * closing. onDestroy unregisters the receiver and ends the login.
 */
package net.selvobex.lk.vena.access

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.receiver.AuthFinishListenerReceiver
import net.selvobex.lk.vena.access.receiver.AuthFinishReceiver
import net.selvobex.lk.vena.access.user_account_switch.TokenAuthViewPanel
import net.selvobex.lk.vena.access.view_panel.AuthViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.funds.util.callback.CallbackManager
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.stats_request.KKThreadProxy

class AuthBroad : KBaseBroad(), ViewPanelProxy, AuthEventProxy, AuthFinishListenerReceiver {


    private var mLoading: LoadingLayout? = null
    private var mRootContainer: ViewPanelRootView? = null
    /**
     * An empty value, as left by entry(), makes isAuthLogin, isSwitchAccount and isOutTokenEntry
     * all false.
     */
    private var mType = ""
    private val mAuthFinishReceiver = AuthFinishReceiver()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_july_login_frame)

        mType = intent.getStringExtra("type") ?: ""
        // The server no longer takes the user's token: the user is logged out before logging in again.
        if (isOutTokenEntry()) LKAccording.userEvent().userClear(this)

        mRootContainer = findViewById(R.id.mRootContainer)
        mLoading = findViewById(R.id.mLoading)

        mLoading?.showContent()
        mAuthFinishReceiver.setListenerReceiver(this)
        // Registered before any panel is added, so a finish broadcast sent by a panel always
        // reaches onLogInFinish.
        LocalBroadcastManager.getInstance(this).registerReceiver(mAuthFinishReceiver, AuthFinishReceiver.getIntentFilter())

        // Runs once now and again on every "GameApi" callback; each run only fetches while the URL
        // is still null.
        onHandle()

        CallbackManager.getInstance().addCallback("GameApi") {
            onHandle()
        }


        val accountList = AuthInfo.getAccountList()
        // Saved accounts get the token panel unless the launch came from authEntry, which always
        // forces the full login panel.
        if (accountList.isNotEmpty() && mType != auth_login) {
            mRootContainer?.let {
                val tokenViewPanel = TokenAuthViewPanel(this, it)
                mRootContainer?.addViewHolder(this, tokenViewPanel)
            }
            // Because of this early return, the outside-tap close listener on mZone is only set
            // when the full login panel is shown.
            return
        }

        mRootContainer?.let {
            val authViewPanel = AuthViewPanel(this, it)
            mRootContainer?.addViewHolder(this, authViewPanel)
        }

        findViewById<View>(R.id.mZone).setOnClickListener {
            finish()
        }
    }

    private fun onHandle() {
        if (LKAccording.getConfigurator().getGameApiUrl() == null) {
            KKThreadProxy.getGameApi(this)
        }
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // The dim background is applied only after the enter animation, so it is not drawn while
        // the activity slides in.
        findViewById<View>(R.id.mZone).setBackgroundResource(R.color.lk_black_06)
    }

    override fun onBackPressedSupport() {
        // Step back to the previous panel instead of closing while one is stacked
        mRootContainer?.getLastViewHolderContentView()?.apply {
            // A non-null mPreView means a panel sits underneath, so only the top panel is removed;
            // otherwise the activity closes.
            if (mPreView != null) {
                this.mCurrentProxy?.removeFromParent()
                return
            }
        }
        super.onBackPressedSupport()
    }


    /**
     * Removing the whole panel stack is handled by closing the activity.
     */
    override fun removeAllFromParent() {
        finish()
    }

    override fun isAuthLogin(): Boolean {
        return auth_login == mType
    }

    override fun isSwitchAccount(): Boolean {
        return switch_account == mType
    }

    override fun isOutTokenEntry(): Boolean {
        return out_token == mType
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAuthFinishReceiver)
        // This runs on every destroy, whether login succeeded or the user backed out.
        LKAccording.userEvent().endLogin()
    }


    override fun onLogInFinish() {
        finish()
    }

    override fun getEvent(): String {
        return mType
    }

    companion object {
        const val TAG = "AuthBroad"
        const val auth_login = "auth_login"
        const val switch_account = "switch_account"
        const val out_token = "out_token"

        fun entry(context: Context) {
            // A non-activity context has no task to join, so NEW_TASK is required; from an
            // activity, CLEAR_TOP finishes any activities above an existing instance in the task.
            if (context !is Activity) {
                Intent(context, AuthBroad::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .also {
                        context.startActivity(it)
                    }
            } else {
                Intent(context, AuthBroad::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .also {
                        context.startActivity(it)
                    }
            }

        }

        /**
         * Unlike entry(), these launchers set no flags and always add a type extra.
         */
        fun authEntry(context: Context) {
            Intent(context, AuthBroad::class.java)
                .putExtra("type", auth_login)
                .also {
                    context.startActivity(it)
                }
        }

        fun outTokenEntry(context: Context) {
            Intent(context, AuthBroad::class.java)
                .putExtra("type", out_token)
                .also {
                    context.startActivity(it)
                }
        }

        fun switchAccount(context: Context) {
            Intent(context, AuthBroad::class.java)
                .putExtra("type", switch_account)
                .also {
                    context.startActivity(it)
                }
        }

    }
}
