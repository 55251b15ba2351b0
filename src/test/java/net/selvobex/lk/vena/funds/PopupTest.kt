/*
 * Signs in and deletes the player's password on the game server. It then opens the user centre on
 * its profile page and taps the second row of the profile list, which opens AccountSettingPaper
 * and the no-password popup over it. Tapping the popup's exit must close the popup and remove the
 * account page, leaving the frame visible again.
 */
package net.selvobex.lk.vena.funds

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.caldario.host.GameRule
import gameserver.Store
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.reword.sub_page.profile.ProfilePaper
import net.selvobex.lk.vena.reword.sub_page.profile.account_setting.AccountSettingPaper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** A popup of the SDK (the account page's no-password popup; its other button is in AccountTest): shown, dismissed, its callback run. */
@RunWith(RobolectricTestRunner::class)
class PopupTest {
    @get:Rule
    val game = GameRule()

    @Test
    fun theNoPasswordPopupShowsOverTheAccountPageAndItsExitClosesBoth() {
        val uid = game.signedIn().userid!!
        // Without a stored password, the account page shows the popup.
        Store.users[uid]!!.remove("password")
        val centre = game.userCentre(profile = true)
        val frame = centre.frame
        val tiles = frame.page<ProfilePaper>().requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        tiles.tap(1)
        // The dialog comes up only after looper work, so the looper runs until it is showing.
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(centre.top is AccountSettingPaper)
        dialog.findViewById<View>(R.id.exit).performClick()
        settle()
        assertFalse(dialog.isShowing)
        assertTrue(centre.supportFragmentManager.fragments.none { it is AccountSettingPaper })
        assertFalse(frame.isHidden)
    }
}
