package com.caldario.host

import android.app.Activity
import android.os.Looper
import com.caldario.issue.WGChannelAgent
import com.caldario.issue.WGChannelListener
import com.caldario.u3d.CaldaRioPlayerActivity
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import gameserver.GameServer
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment

/**
 * Test host: the server stand-in (fresh for each test), the game's activity and the agent's
 * initialize(), as the program joins them. `events` records what the game hears back.
 */
class GameRule(private val initialize: Boolean = true) : ExternalResource() {
    lateinit var controller: ActivityController<CaldaRioPlayerActivity>
    val activity: CaldaRioPlayerActivity get() = controller.get()
    val agent: WGChannelAgent get() = WGChannelAgent.getInstance()
    val events = mutableListOf<String>()

    override fun before() {
        GameServer.start(PORT)
        controller = Robolectric.buildActivity(CaldaRioPlayerActivity::class.java).setup()
        agent.setEventListener(object : WGChannelListener {
            override fun onInitialized(success: Boolean) { events += "init $success" }
            override fun onLogin(args: String) { events += "login $args" }
            override fun onLogout() { events += "logout" }
            override fun onPayCallback(success: Boolean, info: String) { events += "pay $success $info" }
            override fun onExit() { events += "exit" }
            override fun onReserve(info: String) { events += "reserve $info" }
        })
        if (initialize) {
            agent.initialize()
            waitFor { events.contains("init true") }
        }
    }

    override fun after() {
        agent.setEventListener(null)
        GameServer.stop()
    }

    /** A player signed up on the server through the SDK's network layer and saved as the SDK's logged-in user. */
    fun signedIn(account: String = "player${System.nanoTime() % 100000}", password: String = "pass1234"): AuthUser {
        var user: AuthUser? = null
        post("/register").addParam("user", account).addParam("pass", password).addParam("verify", password)
            .asyncObj(activity, ModulesClazz(AuthUser::class.java)) {
                success { user = it }
                failure { throw AssertionError("sign up refused: ${it.msg}") }
            }
        waitFor { user != null }
        AuthInfo.saveLogInUser(user)
        return user!!
    }

    /** The activity now in front (the last one started), created and resumed. */
    inline fun <reified T : Activity> started(): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?: throw AssertionError("no activity started")
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    companion object {
        const val PORT = 18080

        /** Runs the main looper (and what background requests post to it) until the condition holds. */
        fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + seconds * 1000L
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                assertTrue("timed out waiting", System.currentTimeMillis() < end)
                Thread.sleep(10)
            }
        }
    }
}
