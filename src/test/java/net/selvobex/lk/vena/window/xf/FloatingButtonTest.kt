/*
 * Tests the SDK's floating windows over the game activity, which it reads from Robolectric's
 * window manager shadow and filters to KKFloatViewLayout. button picks the window whose first
 * child is the icon, telling it apart from the notice window. touch turns screen coordinates into
 * the window's own by subtracting its layout position. The first test follows one new account
 * through login, badge and notice, a drag that snaps, a tap into the user centre and back, and
 * logout. The second shows floatClick starting a login without a session and opening the user
 * centre with one.
 */
package net.selvobex.lk.vena.window.xf

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerImpl
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.caldario.host.GameRule
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.util.LuContext
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.PresentPackBroad
import net.selvobex.lk.vena.reword.backInGame
import net.selvobex.lk.vena.reword.drawFrame
import net.selvobex.lk.vena.reword.idle
import net.selvobex.lk.vena.reword.logInThroughGame
import net.selvobex.lk.vena.reword.nextStarted
import net.selvobex.lk.vena.reword.paper
import net.selvobex.lk.vena.reword.signedUp
import net.selvobex.lk.vena.reword.sub_page.bag.PresentPackPaper
import net.selvobex.lk.vena.reword.sub_page.profile.ProfilePaper
import net.selvobex.lk.vena.reword.tap
import net.selvobex.lk.vena.reword.textOf
import net.selvobex.lk.vena.reword.toast
import net.selvobex.lk.vena.reword.until
import net.selvobex.lk.vena.reword.userCentre
import net.selvobex.lk.vena.window.floats.KKFloatViewLayout
import net.selvobex.lk.vena.window.floats.KKIconFloatView
import net.selvobex.lk.vena.window.floats.KKNoticeFloating
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

/** F2, F3: the floating button over the game, and the game's floatClick. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land")
class FloatingButtonTest {
    @get:Rule
    val game = GameRule()

    private fun floats() = Shadow.extract<ShadowWindowManagerImpl>(game.activity.windowManager as WindowManagerImpl).views
        .filterIsInstance<KKFloatViewLayout>()

    private fun button() = floats().firstOrNull { it.getChildAt(0) is KKIconFloatView }

    /** A finger on the screen at (x, y), over a window placed at its layout params' x and y. */
    private fun touch(window: View, action: Int, x: Float, y: Float) {
        val params = window.layoutParams as WindowManager.LayoutParams
        val event = MotionEvent.obtain(0, 0, action, x, y, 0)
        // Shifts into window coordinates: for a window at x 700, a touch at screen x 710 reaches
        // it at 10.
        event.offsetLocation(-params.x.toFloat(), -params.y.toFloat())
        window.dispatchTouchEvent(event)
    }

    @Test
    fun afterALoginItShowsTheBadgeAndNoticeSnapsToAnEdgeOpensTheUserCentreAndGoesAtLogout() {
        // The remainder keeps the account name short and different on each run.
        val account = "float${System.nanoTime() % 100000}"
        val user = game.signedUp(account, "pass1234")
        // These server-side fields drive what the login shows: VIP level 2 picks the badge icon,
        // and notice and tips appear as a notice window and a toast.
        user["vip"] = 2
        user["notice"] = "Maintenance at 03:00"
        user["tips"] = "Welcome back"
        // Waits for the game background config, then idles so that any button meant to appear
        // before login would have; there must be none.
        until { LKAccording.getConfigurator().getGameBackground() != null }
        idle(1200)
        assertNull(button())

        game.logInThroughGame(account, "pass1234")
        until { button() != null }
        val window = button()!!
        val image = window.findViewById<ImageView>(R.id.img_f_iv).drawable
        val badge = ContextCompat.getDrawable(LuContext.getContext(), R.drawable.btn_float_s_right_nor_gift_vip_v)!!
        // Matching constant state proves the VIP badge drawable is the one shown, not just any
        // icon.
        assertSame(badge.constantState, image.constantState)
        assertEquals("Welcome back", toast())
        val notice = floats().map { it.getChildAt(0) }.filterIsInstance<KKNoticeFloating>().single()
        assertEquals("Maintenance at 03:00", notice.textOf(R.id.mNoticeContent))
        notice.tap(R.id.mNoticeClose)
        // Closing the notice leaves the button as the only floating window.
        assertEquals(listOf(window), floats())

        // Dragged from the right edge past the middle, it snaps to the left edge.
        val params = window.layoutParams as WindowManager.LayoutParams
        assertTrue(params.x > 0)
        val y = params.y + 10f
        val start = params.x + 10f
        touch(window, MotionEvent.ACTION_DOWN, start, y)
        // Ten moves walk from start to x 100: with start at 710, each step moves 61 px left, and
        // the tenth lands on 100.
        for (step in 1..10) touch(window, MotionEvent.ACTION_MOVE, start - step * (start - 100f) / 10, y)
        touch(window, MotionEvent.ACTION_UP, 100f, y)
        // The snap to the left edge is not immediate, so the test waits for x to reach 0.
        until { params.x == 0 }

        // A tap opens the user centre, which the button leaves; it is back over the game.
        touch(window, MotionEvent.ACTION_DOWN, 10f, y)
        touch(window, MotionEvent.ACTION_UP, 10f, y)
        val broad = game.started<PresentPackBroad>()
        // The button is removed while the user centre is in front.
        until { button() == null && broad.paper<PresentPackPaper>().isVisible }
        broad.window.decorView.tap(R.id.mCloseBackIcon)
        until { broad.drawFrame(); broad.isFinishing }
        game.backInGame()
        until { button() != null }

        game.agent.logout("")
        // The logout reaches the game as a "logout" event; the button goes, and idling two seconds
        // shows it does not return.
        assertTrue(game.events.contains("logout"))
        until { button() == null }
        idle(2000)
        assertNull(button())
    }

    @Test
    fun floatClickLogsInWhenLoggedOutElseOpensTheUserCentre() {
        // exitLogin drops the session, so floatClick starts the login activity; once signed in,
        // the user centre opens on the profile paper.
        AuthInfo.exitLogin()
        LKAccording.floatClick(game.activity, "")
        assertEquals(AuthBroad::class.java.name, nextStarted().component!!.className)
        game.signedIn()
        val broad = game.userCentre()
        until { broad.paper<ProfilePaper>().isVisible }
    }
}
