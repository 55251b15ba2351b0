/*
 * Opens the login screen with no saved accounts and reads its panels as the ViewPanelView children
 * of mRootContainer, in child order. Each push adds a panel at the end and hides the one below.
 * Each Back removes the last panel and shows the one beneath it, and Back with a single panel
 * finishes the screen.
 */
package net.selvobex.lk.vena.funds.components.abs_view_panel

import android.view.Gravity
import android.view.View
import android.widget.EditText
import com.caldario.host.GameRule
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Panels in a ViewPanelRootView (the login screen's): stacked, Back steps back one at a time, then the screen closes. */
@RunWith(RobolectricTestRunner::class)
class ViewPanelTest {
    @get:Rule
    val game = GameRule()

    private fun loginScreen(): AuthBroad {
        AuthInfo.exitLogin()
        AuthInfo.setAccounts(emptyList())
        game.agent.login("")
        return game.started()
    }

    /**
     * Recomputed on every read, so each assert sees the current stack.
     */
    private val AuthBroad.panels
        get() = findViewById<ViewPanelRootView>(R.id.mRootContainer).let { root ->
            (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<ViewPanelView>()
        }

    @Test
    fun panelsStackAndBackStepsBackOneAtATimeThenCloses() {
        val login = loginScreen()
        val auth = login.panels.single()
        // The panel's fields have the edit-text style: text centred in the field's height.
        assertEquals(Gravity.CENTER_VERTICAL, login.findViewById<EditText>(R.id.ext_account).gravity and Gravity.VERTICAL_GRAVITY_MASK)
        // ll_register pushes the sign-up panel, leaving two panels with the first one GONE.
        login.findViewById<View>(R.id.ll_register).performClick()
        val signUp = login.panels.last()
        assertEquals(listOf(View.GONE, View.VISIBLE), login.panels.map { it.visibility })
        signUp.findViewById<View>(R.id.tv_policy).performClick()
        // The policy link inside the sign-up panel pushes a third panel on top.
        assertEquals(3, login.panels.size)
        assertEquals(View.VISIBLE, login.panels.last().visibility)

        login.onBackPressed()
        // Back drops only the policy panel and leaves the same two panel objects, with sign-up
        // visible again.
        assertEquals(listOf(auth, signUp), login.panels)
        assertEquals(View.VISIBLE, signUp.visibility)
        login.onBackPressed()
        assertEquals(listOf(auth), login.panels)
        assertEquals(View.VISIBLE, auth.visibility)
        assertFalse(login.isFinishing)
        login.onBackPressed()
        assertTrue(login.isFinishing)
    }
}
