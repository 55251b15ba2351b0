/*
 * Checks guest login from the login screen's other-login panel, which is offered only when the
 * game config fetched from the local server says so. asGuest opens that panel and confirms the
 * guest option, and the tests then read the login events that result. The second test turns the
 * server's flag off and restores it afterwards.
 */
package net.selvobex.lk.vena.access

import com.caldario.host.GameRule
import gameserver.NetRoutes
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.stats_request.KKThreadProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A6: guest login, offered when the game config says so. */
@RunWith(RobolectricTestRunner::class)
class GuestLoginTest {
    @get:Rule
    val game = GameRule()

    @Before
    fun start() = loggedOut()

    private fun asGuest(tick: Boolean): LoginScreen {
        val screen = LoginScreen(game).open()
        screen.tap(R.id.tv_other_login)
        // When tick is false, this first checks that confirming without the agreement ticked is
        // refused.
        if (!tick) assertEquals(str(R.string.lk_tip), screen.toastOf(R.id.btn_dialog_s))
        screen.tap(R.id.main_july_mobile_reg_rb)
        screen.tap(R.id.btn_dialog_s)
        return screen
    }

    @Test
    fun aGuestSignsUpOnceAndLogsInAgainAsTheSameGuest() {
        // The config arrives in the background, and the guest link only shows once the config
        // offers guest login.
        GameRule.waitFor { LKAccording.getConfigurator().getGameBackground()?.isTourist_2() == true }
        val screen = asGuest(tick = false)
        val first = game.loginEvent()
        assertEquals(1, first.getInt("isreg"))
        assertTrue(screen.activity.isFinishing)
        loggedOut()
        // Clearing the events makes loginEvent wait for the second login instead of finding the
        // first one.
        game.events.clear()
        asGuest(tick = true)
        val again = game.loginEvent()
        assertEquals(first.getString("uid"), again.getString("uid"))
        // The same uid with isreg 0 means the guest is recognised rather than registered again.
        assertEquals(0, again.getInt("isreg"))
    }

    @Test
    fun noGuestLoginWhenTheConfigOffersNone() {
        // The server's NetRoutes value is shared across tests, so the finally block sets it back
        // to 1.
        NetRoutes.isTourist = 0
        try {
            // Fetches the config again so that the client sees the changed flag.
            KKThreadProxy.getGameApi(game.activity)
            GameRule.waitFor { LKAccording.getConfigurator().getGameBackground()?.isTourist_2() == false }
            assertNull(LoginScreen(game).open().find(R.id.tv_other_login))
        } finally {
            NetRoutes.isTourist = 1
        }
    }
}
