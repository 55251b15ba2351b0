/*
 * Drives the three account forms on the login screen through LoginScreen against the local game
 * server, and asserts the toast that each tap produces. The toasts show the order of the checks:
 * empty fields first, then the agreement tick, then the server, whose own message text is compared
 * directly rather than a string resource. Each test starts logged out, and tests that need an
 * existing account make one with signedIn and log out again before opening the screen.
 */
package net.selvobex.lk.vena.access

import android.widget.EditText
import com.caldario.host.GameRule
import gameserver.GameServer
import gameserver.Store
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A2 account and password, A4 sign up, A5 forgotten password: each form's checks and the server's answers. */
@RunWith(RobolectricTestRunner::class)
class AccountLoginTest {
    @get:Rule
    val game = GameRule()

    @Before
    fun start() = loggedOut()

    @Test
    fun theAccountFormChecksItsFieldsAndTheServerThePassword() {
        // A real account is needed so that a correct name with a wrong password reaches the
        // server's check.
        val player = game.signedIn()
        loggedOut()
        val screen = LoginScreen(game).open()
        screen.tap(R.id.btn_account_login_btn)
        // With both fields empty the toast is the password field's hint, so the password is
        // checked before the account.
        assertEquals(screen.view<EditText>(R.id.ext_pass).hint, screen.toastOf(R.id.btn_login))
        screen.type(R.id.ext_pass, "pass1234")
        assertEquals(screen.view<EditText>(R.id.ext_account).hint, screen.toastOf(R.id.btn_login))
        screen.type(R.id.ext_account, player.user!!)
        // With both fields filled but the agreement unticked, the form answers with lk_tip before
        // anything is sent.
        assertEquals(str(R.string.lk_tip), screen.toastOf(R.id.btn_login))
        screen.tap(R.id.checkbox)
        screen.type(R.id.ext_pass, "pass12345")
        // pass12345 differs from the account's password, so this toast comes from the server
        // rather than the form.
        assertEquals("账号或密码错误", screen.toastOf(R.id.btn_login))
        GameServer.stop()
        // With the server down the form shows its network-interruption hint, the activity stays
        // open, and no login is recorded.
        assertEquals(str(R.string.lk_str_network_intgerruption_and_check__hint), screen.toastOf(R.id.btn_login))
        assertFalse(screen.activity.isFinishing)
        assertTrue(AuthInfo.isLoginOut())
    }

    @Test
    fun signUpChecksTheFormAndTheTakenNameThenSignsIn() {
        val taken = game.signedIn().user!!
        loggedOut()
        val screen = LoginScreen(game).open()
        screen.tap(R.id.ll_register)
        assertEquals(str(R.string.lk_tip), screen.toastOf(R.id.cs_login))
        screen.tap(R.id.checkbox)
        // Once the agreement is ticked, the empty form is refused before the two passwords are
        // compared.
        assertEquals(str(R.string.lk_str_name_or_password_not_null_hint), screen.toastOf(R.id.cs_login))
        screen.type(R.id.mAccountTv, taken)
        screen.type(R.id.ext_pass, "secret1")
        screen.type(R.id.cs_confirm_pass, "secret2")
        assertEquals(str(R.string.lk_str_password_unequal_hint), screen.toastOf(R.id.cs_login))
        screen.type(R.id.cs_confirm_pass, "secret1")
        // Matching passwords let the request reach the server, which refuses a name that is
        // already taken.
        assertEquals("账号已被注册", screen.toastOf(R.id.cs_login))
        // Gives a fresh name for each run: nanoTime modulo 100000 yields 0 to 99999 after the
        // prefix, so the name does not clash with accounts made earlier.
        val name = "new${System.nanoTime() % 100000}"
        screen.type(R.id.mAccountTv, name)
        screen.tap(R.id.cs_login)
        val user = game.loginEvent()
        assertEquals(name, user.getString("nick"))
        // isreg 1 marks the login as a new registration.
        assertEquals(1, user.getInt("isreg"))
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun aForgottenPasswordIsResetWithTheCodeSentToTheNumber() {
        // Seeds a user with a known number straight into the server's store, so the reset can be
        // checked there.
        Store.users["77"] = mutableMapOf<String, Any>("uid" to "77", "nick" to "m", "mobile" to "5550100", "password" to "old")
        val screen = LoginScreen(game).open()
        screen.tap(R.id.ll_forget)
        screen.type(R.id.mobileTv, "5550199")
        // The server refuses a number that no stored user has before any code is issued.
        assertEquals("该手机号未注册", screen.toastOf(R.id.cs_auth_code_btn))
        screen.type(R.id.mobileTv, "5550100")
        screen.tap(R.id.cs_auth_code_btn)
        val code = issued("5550100", "reset")["code"] as String
        assertEquals(str(R.string.lk_tip), screen.toastOf(R.id.cs_login))
        screen.tap(R.id.checkbox)
        assertEquals(str(R.string.lk_str_account_or_password_verification_code_not_null_hint), screen.toastOf(R.id.cs_login))
        screen.type(R.id.ext_pass, "new1234")
        // Types whichever of the two constants differs from the issued code, so the code is
        // certainly wrong.
        screen.type(R.id.cs_auth_code, if (code == "000000") "111111" else "000000")
        assertEquals("验证码错误或已过期", screen.toastOf(R.id.cs_login))
        // The refused reset leaves the stored password unchanged.
        assertEquals("old", Store.users["77"]!!["password"])
        screen.type(R.id.cs_auth_code, code)
        assertEquals(str(R.string.lk_str_reset_password_success_hint), screen.toastOf(R.id.cs_login))
        assertEquals("new1234", Store.users["77"]!!["password"])
    }
}
