/*
 * Checks the profile page's account settings against the local game server: renaming the account,
 * changing or first setting a password, binding and unbinding a Line account, and binding a mobile
 * by SMS code. open signs the player in, opens the user centre and taps a profile tile by its
 * text. Every test must call it first, because it sets uid and broad, which the other helpers and
 * the Store checks read. bindings and status read the binding list of five rows, where row 1 is
 * Line and row 3 is the mobile. Server-side results are checked straight in Store's users and sms
 * data.
 */
package net.selvobex.lk.vena.reword.sub_page.profile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.caldario.host.GameRule
import com.linecorp.linesdk.auth.LineLoginApi
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import gameserver.Store
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.reword.PresentPackBroad
import net.selvobex.lk.vena.reword.idle
import net.selvobex.lk.vena.reword.logIn
import net.selvobex.lk.vena.reword.paper
import net.selvobex.lk.vena.reword.popup
import net.selvobex.lk.vena.reword.press
import net.selvobex.lk.vena.reword.string
import net.selvobex.lk.vena.reword.sub_page.profile.account_band.AccountBandSettingPaper
import net.selvobex.lk.vena.reword.sub_page.profile.account_setting.AccountSettingPaper
import net.selvobex.lk.vena.reword.sub_page.profile.account_setting.AccountSettingPop
import net.selvobex.lk.vena.reword.sub_page.profile.password_setting.PasswordSettingPaper
import net.selvobex.lk.vena.reword.tap
import net.selvobex.lk.vena.reword.text
import net.selvobex.lk.vena.reword.textOf
import net.selvobex.lk.vena.reword.toast
import net.selvobex.lk.vena.reword.type
import net.selvobex.lk.vena.reword.until
import net.selvobex.lk.vena.reword.userCentre
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** U7–U10: the account name, the password, third-party and mobile binding. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land")
class AccountTest {
    @get:Rule
    val game = GameRule()

    /**
     * The clock's nanoseconds modulo 100000 vary the account name between runs; the taken and new
     * names below are built from it.
     */
    private val account = "acc${System.nanoTime() % 100000}"
    /**
     * Both are set by open, so each test calls it before using them.
     */
    private lateinit var uid: String
    private lateinit var broad: PresentPackBroad

    /** The player opens a tile of their profile page. */
    private fun open(tile: String, signIn: () -> AuthUser = { game.signedIn(account, "pass1234") }) {
        // signIn runs before the user centre opens. By default it signs in with this test's
        // account and "pass1234"; the guest test passes its own sign-in that returns the user.
        uid = signIn().userid!!
        broad = game.userCentre()
        val profile = broad.paper<ProfilePaper>()
        until { profile.view?.text(tile) != null }
        profile.requireView().tap(tile)
    }

    private fun bindings(): ViewGroup {
        val band = broad.paper<AccountBandSettingPaper>()
        // Waits until all five binding rows exist, then returns the list so that a row can be
        // picked by index.
        until { band.view?.findViewById<ViewGroup>(R.id.funList)?.childCount == 5 }
        return band.requireView().findViewById(R.id.funList)
    }

    /**
     * Calls bindings again on each use, so the label always comes from the current list.
     */
    private fun status(row: Int) = bindings().getChildAt(row).textOf(R.id.mBandStatus)

    @Test
    fun theAccountNameChangesWithThePasswordToAFreeName() {
        open("Account name")
        // Another user already holding the "taken" name makes the server refuse that name.
        Store.users["other"] = mutableMapOf("uid" to "other", "account" to "taken$account")
        val setting = broad.paper<AccountSettingPaper>()
        until { setting.view?.text(account) != null }
        val page = setting.requireView()
        // Saving with no new name is refused on the page itself, so the toast is there at once,
        // without until.
        page.tap(R.id.keep)
        assertEquals(string(R.string.lk_account_setting_input_account_new), toast())
        page.type(R.id.account_setting_input_account_new, "taken$account")
        // With both a taken name and a wrong password, the password error is the one shown.
        page.type(R.id.account_setting_pass_word, "wrong")
        page.tap(R.id.keep)
        until { toast() == "wrong password" }
        page.type(R.id.account_setting_pass_word, "pass1234")
        page.tap(R.id.keep)
        until { toast() == "this account name is taken" }
        page.type(R.id.account_setting_input_account_new, "new$account")
        page.tap(R.id.keep)
        // Success shows a toast and closes the setting page, and the store then holds the new
        // name.
        until { toast() == string(R.string.lk_account_setting_succeed) && !setting.isAdded }
        assertEquals("new$account", Store.users[uid]!!["account"])
    }

    @Test
    fun aNewPasswordNeedsTheOldOneThenThePlayerLogsInWithIt() {
        open("Password")
        val setting = broad.paper<PasswordSettingPaper>()
        until { setting.view?.findViewById<View>(R.id.keep)?.isShown == true }
        val page = setting.requireView()
        assertEquals(string(R.string.lk_pw_reset), page.textOf(R.id.mTitle))
        // A confirmation that differs from the new password is refused on the page at once, before
        // the wrong old password ever reaches the server.
        page.type(R.id.password_setting_primary_pw, "wrong")
        page.type(R.id.password_setting_new_pw, "newpass1")
        page.type(R.id.password_setting_confirm_pw, "newpass2")
        page.tap(R.id.keep)
        assertEquals(string(R.string.lk_pwd_setting_pri_eq_new), toast())
        page.type(R.id.password_setting_confirm_pw, "newpass1")
        page.tap(R.id.keep)
        until { toast() == "wrong password" }
        page.type(R.id.password_setting_primary_pw, "pass1234")
        page.tap(R.id.keep)
        // The changed password signs the player out, asks them to log in again and finishes the
        // user centre. The new password then logs in from the auth screen.
        until { AuthInfo.isLoginOut() }
        assertEquals(string(R.string.lk_m_log_in_again), toast())
        assertTrue(broad.isFinishing)

        game.started<AuthBroad>().logIn(account, "newpass1")
        until { !AuthInfo.isLoginOut() }
    }

    @Test
    fun aGuestWithoutPasswordIsSentToSetOneWithoutAnOldOne() {
        // The sign-in here is a guest: the /tourist answer is awaited and saved as the logged-in
        // user before the user centre opens.
        open("Account name") {
            var guest: AuthUser? = null
            post("/tourist").asyncObj(game.activity, ModulesClazz(AuthUser::class.java)) { success { guest = it } }
            until { guest != null }
            AuthInfo.saveLogInUser(guest)
            guest!!
        }
        // For this guest, the tile shows AccountSettingPop, whose password tip leads to the
        // password page.
        popup<AccountSettingPop>().tap(R.id.tips_pw)
        val setting = broad.paper<PasswordSettingPaper>()
        until { setting.view?.findViewById<View>(R.id.keep)?.isShown == true }
        val page = setting.requireView()
        // Without a password, the page has the set title and hides the old-password field, so only
        // the new password and its confirmation are typed.
        assertEquals(string(R.string.lk_pw_set), page.textOf(R.id.mTitle))
        assertFalse(page.findViewById<View>(R.id.password_setting_primary_pw_frame).isShown)
        page.type(R.id.password_setting_new_pw, "guestpass")
        page.type(R.id.password_setting_confirm_pw, "guestpass")
        page.tap(R.id.keep)
        until { AuthInfo.isLoginOut() }
        assertEquals("guestpass", Store.users[uid]!!["password"])
    }

    @Test
    fun lineIsBoundAndUnboundWithLinesAnswerButNotWhenAnotherPlayerHasIt() {
        open("Binding")
        // Another user holds the "line:U-taken" binding, so answering with that id must be
        // refused.
        Store.users["other"] = mutableMapOf("uid" to "other", "third" to "line:U-taken")
        assertEquals(string(R.string.lk_account_band_status_un_band), status(1))
        // Pressing the Line row starts the Line login for a result. The test checks that intent's
        // action and hands back RESULT_OK with the given user id and a display name.
        fun lineAnswers(userId: String) {
            bindings().getChildAt(1).press()
            val asked = shadowOf(broad).nextStartedActivityForResult
            assertEquals(LineLoginApi.ACTION_LOGIN, asked.intent.action)
            shadowOf(broad).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("userId", userId).putExtra("displayName", "Lin"))
        }
        lineAnswers("U-taken")
        until { toast() == "this account is bound to another player" }
        // The store keeps the binding as "line:" followed by the Line user id.
        lineAnswers("U-mine")
        until { status(1) == string(R.string.lk_account_band_status_band) }
        assertEquals("line:U-mine", Store.users[uid]!!["third"])
        // Pressing the row again while it is bound, with the same id, unbinds it.
        lineAnswers("U-mine")
        until { status(1) == string(R.string.lk_account_band_status_un_band) }
    }

    @Test
    fun aMobileIsBoundWithItsSmsCodeNotAWrongOne() {
        open("Binding")
        // Row 3 opens the mobile dialog as a child fragment of the binding page, which the test
        // finds by its tag.
        bindings().getChildAt(3).press()
        val band = broad.paper<AccountBandSettingPaper>()
        until { (band.childFragmentManager.findFragmentByTag("AccountBandWithMobileDialog") as DialogFragment?)?.view != null }
        val dialog = (band.childFragmentManager.findFragmentByTag("AccountBandWithMobileDialog") as DialogFragment).requireView()
        // The uid in the number keeps it apart from other players' mobiles, so single below finds
        // exactly one sms record.
        dialog.type(R.id.mobileTv, "0917555$uid")
        dialog.tap(R.id.btn_mobile_reg_code)
        // The count-down label formatted with 58, together with an unclickable button, shows that
        // the code request went through.
        until { dialog.textOf(R.id.btn_mobile_reg_code) == string(R.string.lk_str_reget_verification_code_count_down, "58") }
        assertFalse(dialog.findViewById<View>(R.id.btn_mobile_reg_code).isClickable)
        val code = Store.list("sms").single { it["mobile"] == "0917555$uid" }["code"] as String

        // The wrong code is whichever of the two fixed strings differs from the real one.
        dialog.type(R.id.edt_mobile_reg_et, if (code == "000000") "111111" else "000000")
        assertTrue(dialog.findViewById<View>(R.id.btn_mobile_banding).isEnabled)
        dialog.tap(R.id.btn_mobile_banding)
        until { toast() == "wrong or expired code" }
        idle(1000) // a button takes a second tap after a second
        dialog.type(R.id.edt_mobile_reg_et, code)
        dialog.tap(R.id.btn_mobile_banding)
        until { toast() == string(R.string.lk_str_binding_success_hint) }
        until { status(3) == string(R.string.lk_account_band_status_band) }
        assertEquals("0917555$uid", Store.users[uid]!!["mobile"])
    }
}
