/*
 * Tests the agent's initialize() against the local server, then the reserve and role-report calls
 * that follow. GameRule is built without initializing, so each test starts the SDK itself. start()
 * waits for the first event the game hears, which is the init result. Checks cover the splash
 * closing, the fetched base URL and game config, and the floating button following screen changes.
 * They also cover a failed start, how each reserve type is routed, and which role fields are kept.
 */
package com.caldario

import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import com.caldario.host.GameRule
import com.caldario.issue.DefaultWGChannelAgent
import com.example.game.network.fuel_helper.FuelHelper
import net.selvobex.lk.vena.funds.util.AppInfo
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.window.floats.KKFloatViewLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/** G2 and G6: the game's initialize() starts the SDK against the server; its reserve calls and reports. */
@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    @get:Rule
    val game = GameRule(initialize = false)

    private fun splashShown(): Boolean {
        // The player is the content view's first child; the splash counts as shown when any of its
        // children is an ImageView.
        val player = game.activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        return (0 until player.childCount).any { player.getChildAt(it) is ImageView }
    }

    private fun start() {
        game.agent.initialize()
        GameRule.waitFor { game.events.isNotEmpty() }
    }

    @Test
    fun initializeStartsTheSdkAndFetchesTheGameConfig() {
        assertTrue(splashShown())
        // Clears the API URL and background first, so the wait below ends only once initialize()
        // has fetched them again.
        val config = LKAccording.getConfigurator().withGameApiUrl(null).withGameBackground(null)
        game.agent.initialize()
        GameRule.waitFor { config.getGameBackground() != null }
        assertEquals(listOf("init true"), game.events)
        assertFalse(splashShown())
        // The network layer's base URL ends with a slash, while the configurator keeps the URL
        // without one.
        assertEquals("http://127.0.0.1:18080/", FuelHelper.getInstance().baseUrl())
        assertEquals("http://127.0.0.1:18080", config.getGameApiUrl()!!.url)
        assertEquals("LK Game Co., Ltd.", config.getGameBackground()!!.companyInformation)
    }

    private fun floatShown(): Boolean {
        // Runs 600 ms of main-looper time so delayed posts that show or remove the float have run,
        // then looks for a KKFloatViewLayout among the window manager's views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        return Shadow.extract<ShadowWindowManagerImpl>(game.activity.windowManager).views.any { it is KKFloatViewLayout }
    }

    /** PageListen: with a player signed in, a screen shown offers the floating button and a screen closed takes it off. */
    @Test
    fun theFloatingButtonFollowsTheScreensShown() {
        start()
        GameRule.waitFor { LKAccording.getConfigurator().getGameBackground() != null }
        game.signedIn()
        // Pausing and resuming makes the activity a newly shown screen while a player is signed
        // in.
        game.controller.pause().resume()
        GameRule.waitFor { floatShown() }
        // Taking the activity down to destroyed counts as its screen closing.
        game.controller.pause().stop().destroy()
        GameRule.waitFor { !floatShown() }
        LKAccording.userEvent().onExitLogin(game.activity)
    }

    /** A base URL setting that does not decrypt: the start fails, the game hears so and the splash still closes. */
    @Test
    @Config(shadows = [BadBaseUrl::class])
    fun aBadBaseUrlSettingFailsTheStart() {
        start()
        // The game hears a single event, init false, and the configurator is left not ready.
        assertEquals(listOf("init false"), game.events)
        assertFalse(splashShown())
        assertFalse(LKAccording.getConfigurator().isReady())
    }

    @Implements(AppInfo::class)
    class BadBaseUrl {
        companion object {
            @JvmStatic
            @Implementation
            fun baseUrlCrypt() = "bm90IGEgdXJs"
        }
    }

    /**
     * Records which handler each reserve call reaches, by overriding the callbacks to append
     * entries to calls.
     */
    private class RecordingAgent : DefaultWGChannelAgent() {
        val calls = mutableListOf<String>()
        override fun reserveCallback(info: String) { calls += "reserve $info" }
        override fun loginCallback(info: String) { calls += "login $info" }
        override fun customerService() { calls += "service" }
        override fun customerService(info: String) { calls += "service $info" }
        override fun bindPhone() { calls += "bind" }
    }

    @Test
    fun reserveCallsGoWhereTheirTypeSays() {
        start()
        // The nanoTime suffix makes the value unique, so a matching initData proves this call set
        // it.
        val data = "init${System.nanoTime()}"
        game.agent.reserve("""{"y_type":"y_initCallback","data":"$data"}""")
        assertEquals(data, game.agent.initData)
        game.agent.reserve("""{"y_type":"y_isBindPhone"}""")
        // y_isBindPhone is answered through onReserve, with y_status false added to the request.
        assertEquals("""reserve {"y_type":"y_isBindPhone","y_status":false}""", game.events.last())
        assertEquals(listOf("1", "1", ""), listOf(game.agent.channelID, game.agent.agentID, game.agent.initUrl))

        val agent = RecordingAgent()
        listOf(
            """{"y_type":"y_loginCallback","data":"u1"}""", """{"y_type":"y_onKef","data":"order"}""",
            """{"y_type":"y_onKef"}""", """{"y_type":"y_onBindPhone"}""", """{"y_type":"y_share","data":"x"}""",
            """{"y_type":"y_loginCallback"}""", "not json", """{"data":"x"}"""
        ).forEach { agent.reserve(it) }
        // y_loginCallback with data goes to loginCallback. y_onKef with data calls
        // customerService() and then customerService(data), and without data only
        // customerService(). y_onBindPhone goes to bindPhone. y_share, a data-less y_loginCallback
        // and non-JSON text fall through to reserveCallback unchanged. JSON with no y_type makes
        // no call.
        assertEquals(
            listOf(
                "login u1", "service", "service order", "service", "bind", """reserve {"y_type":"y_share","data":"x"}""",
                """reserve {"y_type":"y_loginCallback"}""", "reserve not json"
            ), agent.calls
        )
    }

    @Test
    fun roleReportsKeepTheRoleForTheSdk() {
        start()
        // Holds the SDK's role map itself; the reports change it in place, so this same object is
        // compared afterwards.
        val role = LKAccording.onGameRole().roleInfo()
        game.agent.reportCreateRole("""{"server":"s1","level":"1","rolename":"Ann","role_id":"r9"}""")
        game.agent.reportLevelUp("""{"level":"12"}""")
        // The non-JSON report leaves the map unchanged. Level 12 replaces 1, and role_id is stored
        // as role_info_gid.
        game.agent.reportEnterZone("not json")
        assertEquals(
            mapOf("role_info_server" to "s1", "role_info_level" to "12", "role_info_rolename" to "Ann", "role_info_gid" to "r9"),
            role
        )
    }
}
