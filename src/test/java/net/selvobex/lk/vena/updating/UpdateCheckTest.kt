/*
 * Checks the update dialog the SDK shows after a login, driven by the version, force flag and
 * download link set on AccessRoutes. A forced newer version gives a dialog that can't be cancelled
 * and shows no negative button. Its positive button starts a VIEW intent for the link. noUpdate
 * puts back version 1, no force and no link after each test.
 */
package net.selvobex.lk.vena.updating

import android.app.AlertDialog
import android.content.Intent
import com.caldario.host.GameRule
import gameserver.AccessRoutes
import net.selvobex.lk.vena.access.settle
import net.selvobex.lk.vena.hook.LKAccording
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** F4: the update check the login answer calls for. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    @get:Rule
    val game = GameRule()

    @After
    fun noUpdate() {
        AccessRoutes.version = 1
        AccessRoutes.force = 0
        AccessRoutes.download = ""
    }

    @Test
    fun aForcedUpdateCannotBePutOffAndNoNewerVersionAsksNothing() {
        AccessRoutes.version = 2
        AccessRoutes.force = 1
        AccessRoutes.download = "http://127.0.0.1:18080/game.apk"
        game.signedIn()
        LKAccording.updateEvent().onCheck(game.activity)
        val update = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertFalse(shadowOf(update).isCancelable)
        assertFalse(update.getButton(AlertDialog.BUTTON_NEGATIVE).isShown)
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        val download = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals(AccessRoutes.download, download.dataString)
        // Resets the shadow's latest dialog so the null check below sees only what the second
        // check shows.
        ShadowAlertDialog.reset()
        // At version 1 the check finds nothing newer and shows no dialog.
        AccessRoutes.version = 1
        game.signedIn()
        LKAccording.updateEvent().onCheck(game.activity)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
