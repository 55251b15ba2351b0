package net.selvobex.lk.vena.access

import android.view.View
import android.widget.TextView
import com.caldario.host.GameRule
import gameserver.Store
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.PresentPackBroad
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A11: the server no longer takes the token, so the player is sent to log in again. */
@RunWith(RobolectricTestRunner::class)
class TokenExpiredTest {
    @get:Rule
    val game = GameRule()

    @Test
    fun anExpiredTokenLogsThePlayerOutAndOpensTheLogin() {
        loggedOut()
        val player = game.signedIn()
        Store.tokens.clear()
        LKAccording.userEvent().enterUserCenter(game.activity)
        val centre = game.started<PresentPackBroad>()
        GameRule.waitFor { centre.isFinishing }
        val login = LoginScreen(game).apply { activity = game.started() }
        settle()
        assertTrue(LKAccording.userEvent().isLogOut())
        // A8: the saved token has expired too, so quick login is refused and the full login opens
        assertEquals(player.user, login.view<TextView>(R.id.tv_username).text.toString())
        login.tap(R.id.main_july_mobile_reg_rb)
        assertEquals("登录已过期，请重新登录", login.toastOf(R.id.btn_login))
        assertTrue(login.view<View>(R.id.mobileTv).isShown)
    }
}
