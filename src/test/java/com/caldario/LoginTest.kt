/*
 * Covers the game's login and logout through the SDK's login panel and user state. One test signs
 * a player up, clears the session, and logs in by account. It then checks that the game hears the
 * uid, that OkHttp logs nothing, and that an update dialog appears. The other checks that a login
 * while signed in is refused, and that both logout routes reach the game.
 */
package com.caldario

import android.app.AlertDialog
import android.view.View
import com.caldario.host.GameRule
import gameserver.AccessRoutes
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.LoginScreen
import net.selvobex.lk.vena.access.loggedOut
import net.selvobex.lk.vena.access.loginEvent
import net.selvobex.lk.vena.access.toast
import net.selvobex.lk.vena.access.str
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.hook.LKAccording
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** G3/A1, A10/G4: the game's login("") and logout(""). */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val game = GameRule()

    @Before
    fun start() = loggedOut()

    @After
    fun noUpdate() {
        // Resets the server's reported version and download link, so the update prompt from the
        // first test does not carry into others.
        AccessRoutes.version = 1
        AccessRoutes.download = ""
    }

    @Test
    fun loginOpensTheLoginPanelAndAnAccountLoginReachesTheGame() {
        val player = game.signedIn()
        // The account still exists on the server, but the SDK no longer counts it as logged in, so
        // the panel opens for a fresh login.
        loggedOut()
        AccessRoutes.version = 2
        AccessRoutes.download = "http://127.0.0.1:18080/game.apk"
        val screen = LoginScreen(game).open()
        assertTrue(screen.view<View>(R.id.mobileTv).isShown)
        screen.tap(R.id.btn_account_login_btn)
        screen.type(R.id.ext_account, player.user!!)
        screen.type(R.id.ext_pass, "pass1234")
        screen.tap(R.id.checkbox)
        // a release build writes no request or answer, with its password and token, to the log
        val logged = mutableListOf<String>()
        val log = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        // Attaches a handler to the java.util.logging logger named after OkHttpClient, collecting
        // every message published while the login request runs.
        Logger.getLogger(OkHttpClient::class.java.name).addHandler(log)
        screen.tap(R.id.btn_login)
        assertEquals(player.userid, game.loginEvent().getString("uid"))
        Logger.getLogger(OkHttpClient::class.java.name).removeHandler(log)
        // Comparing against an empty list prints any captured message if the check fails.
        assertEquals(emptyList<String>(), logged)
        // A successful login closes the panel's activity and saves the uid as the current user.
        assertTrue(screen.activity.isFinishing)
        assertEquals(player.userid, AuthInfo.getUserid())
        // F4: the login names a newer version, so the game is asked to update; the player may put it off
        val update = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The dialog is cancelable and shows a negative button, so the update can be put off.
        assertTrue(shadowOf(update).isCancelable)
        assertTrue(update.getButton(AlertDialog.BUTTON_NEGATIVE).isShown)
    }

    @Test
    fun aLoginWhileSignedInIsRefusedAndLogoutClearsTheUser() {
        game.signedIn()
        game.agent.login("")
        // The refusal shows this toast and starts no activity.
        assertEquals(str(R.string.lk_user_log_out_not_yet), toast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        game.agent.logout("")
        assertEquals(1, game.events.count { it == "logout" })
        assertTrue(LKAccording.userEvent().isLogOut())
        // The logged-out account stays in the saved account list.
        assertEquals(1, AuthInfo.getAccountList().size)
        // a logout made inside the SDK reaches the game through the exit listener login("") set
        game.signedIn()
        LKAccording.userEvent().userClear(game.activity)
        // The SDK-side clear adds a second logout event, bringing the count to two.
        assertEquals(2, game.events.count { it == "logout" })
        assertTrue(LKAccording.userEvent().isLogOut())
    }
}
