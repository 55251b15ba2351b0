/*
 * Tests quick login with saved accounts and the first-launch agreement. Before each test, two
 * accounts are signed in one after the other and then logged out, so the saved list holds exactly
 * two, older and newer, and no one is logged in. The tests drive the quick-login panel, its
 * agreement dialog, and the popup list of saved accounts.
 */
package net.selvobex.lk.vena.access

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.caldario.host.GameRule
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.hook.LKAccording
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A8: quick login with a saved account, picking and deleting saved accounts; A9 the first-launch agreement. */
@RunWith(RobolectricTestRunner::class)
class SavedAccountsTest {
    @get:Rule
    val game = GameRule()

    private lateinit var older: AuthUser
    private lateinit var newer: AuthUser

    @Before
    fun twoSaved() {
        // Empties the saved list first, so that only the two accounts made here are in it.
        loggedOut()
        older = game.signedIn()
        newer = game.signedIn()
        AuthInfo.exitLogin()
    }

    @Test
    fun theNewestSavedAccountLogsInWithItsTokenOnceTheAgreementIsAccepted() {
        // Marks this as a first launch, so that logging in shows the agreement dialog.
        LKAccording.getConfigurator().firstLaunched(true)
        val screen = LoginScreen(game).open()
        // The quick-login panel shows the account that signed in most recently.
        assertEquals(newer.user, screen.view<TextView>(R.id.tv_username).text.toString())
        assertEquals(str(R.string.lk_tip), screen.toastOf(R.id.btn_login))
        screen.tap(R.id.main_july_mobile_reg_rb)
        screen.tap(R.id.btn_login)
        val agreement = ShadowDialog.getLatestDialog()
        val text = agreement.findViewById<TextView>(R.id.tv_message_content).text.toString()
        // The dialog text begins with the protocol text from the game API config fetched from the
        // server.
        assertTrue(text.startsWith(LKAccording.getConfigurator().getGameApiUrl()!!.protocol!!))
        agreement.findViewById<View>(R.id.btn_agree).performClick()
        settle()
        assertFalse(agreement.isShowing)
        // Agreeing clears the first-launch flag.
        assertFalse(LKAccording.getConfigurator().isFirstLaunched())
        assertEquals(newer.userid, game.loginEvent().getString("uid"))
        assertTrue(screen.activity.isFinishing)
        // the fresh token replaces the used one in the saved list, both accounts stay
        val saved = AuthInfo.getAccountList()
        assertEquals(2, saved.size)
        assertNotEquals(newer.tk, saved.first { it.userid == newer.userid }.tk)
    }

    @Test
    fun savedAccountsArePickedAndDeletedUntilTheFullLoginOpens() {
        val screen = LoginScreen(game).open()
        // Opening the list is a tap on the shown name, and its rows sit in the popup window that
        // Robolectric saw last.
        fun pick(): ListView {
            screen.tap(R.id.tv_username)
            return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.mListView)
        }
        fun delete(list: ListView, row: Int) {
            list.adapter.getView(row, null, list).findViewById<View>(R.id.img_login_delete).performClick()
            settle()
        }
        var list = pick()
        assertEquals(2, list.adapter.count)
        // Row 1 is the older account, so the list puts the newest account first.
        list.performItemClick(null, 1, 1)
        settle()
        assertEquals(older.user, screen.view<TextView>(R.id.tv_username).text.toString())
        list = pick()
        // Deletes the newer account, and the shown name stays the older one that was picked.
        delete(list, 0)
        assertEquals(1, list.adapter.count)
        assertEquals(older.user, screen.view<TextView>(R.id.tv_username).text.toString())
        // Deleting the last saved account closes the popup and falls back to the full login with
        // its mobile field.
        delete(list, 0)
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
        assertTrue(screen.view<View>(R.id.mobileTv).isShown)
    }
}
