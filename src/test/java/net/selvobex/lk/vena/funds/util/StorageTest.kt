/*
 * Checks under Robolectric that the agreement dialog shown before a LINE login is asked for once
 * and then remembered, and that declining it starts no login. Each test first resets to a first
 * launch with no saved session or accounts. lineLogin opens the login screen, ticks the checkbox,
 * taps the LINE icon and settles. lineStarted then inspects the next activity the application
 * started. The @After hook marks first launch again, so the next test begins from the same state.
 */
package net.selvobex.lk.vena.funds.util

import android.view.View
import android.widget.CheckBox
import com.caldario.host.GameRule
import com.linecorp.linesdk.auth.LineLoginApi
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.settle
import net.selvobex.lk.vena.hook.LKAccording
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A flag the SDK keeps in KKPreference (the accepted first-launch agreement) holds for every later login screen. */
@RunWith(RobolectricTestRunner::class)
class StorageTest {
    @get:Rule
    val game = GameRule()

    /**
     * JUnit runs this after every test, including failing ones, so an acceptance stored by one
     * test does not carry into the next.
     */
    @After
    fun freshInstall() = LKAccording.getConfigurator().firstLaunched(true)

    private fun lineLogin(): AuthBroad {
        game.agent.login("")
        // The login screen must exist before its checkbox can be ticked, because the LINE icon is
        // tapped with the box already checked.
        val login = game.started<AuthBroad>()
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        login.findViewById<View>(R.id.line_icon).performClick()
        settle()
        return login
    }

    /**
     * True only when the next started activity carries LineLoginApi.ACTION_LOGIN. Reading
     * nextStartedActivity removes it from Robolectric's queue, so each call sees only starts that
     * happened after the previous check.
     */
    private fun lineStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.action == LineLoginApi.ACTION_LOGIN

    @Test
    fun theAgreementOnceAcceptedIsNotAskedForAgain() {
        LKAccording.getConfigurator().firstLaunched(true)
        // With no session and an empty account list, the login screen shows its LINE option and
        // the agreement dialog from a clean state.
        AuthInfo.exitLogin()
        AuthInfo.setAccounts(emptyList())
        val login = lineLogin()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_agree).performClick()
        settle()
        assertTrue(lineStarted())

        login.finish()
        lineLogin()
        // The latest dialog is still the object from the first login, which shows that the second
        // login opened no new agreement dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertTrue(lineStarted())
    }

    @Test
    fun aDeclinedAgreementSaysWhyAndStartsNothing() {
        LKAccording.getConfigurator().firstLaunched(true)
        AuthInfo.exitLogin()
        AuthInfo.setAccounts(emptyList())
        lineLogin()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_nu_agree).performClick()
        // After declining, the dialog swaps to its second layout, which gives the reason, and the
        // first layout is hidden.
        assertTrue(dialog.findViewById<View>(R.id.mSecondLayout).isShown)
        assertFalse(dialog.findViewById<View>(R.id.mFirstLayout).isShown)
        assertFalse(lineStarted())
    }
}
