/*
 * Covers SMS-code login and the country dialling-code picker on the login screen against the local
 * game server. Codes are read back from the server's store through issued, and the record that
 * issued returns is edited in place to move the code's expiry. The picker test reaches into the
 * dialog's list adapter to count rows and pick one.
 */
package net.selvobex.lk.vena.access

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.caldario.host.GameRule
import net.selvobex.lk.vena.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** A3 mobile number and SMS code, A12 the country dialling-code picker. */
@RunWith(RobolectricTestRunner::class)
class MobileLoginTest {
    @get:Rule
    val game = GameRule()

    @Before
    fun start() = loggedOut()

    @Test
    fun aNumberSignsInWithTheCodeIssuedForItWhileItIsFresh() {
        val screen = LoginScreen(game).open()
        // With no number typed, asking for a code is refused with the first illegal-number hint.
        assertEquals(str(R.string.lk_str_illegal_phone_number_hint_1), screen.toastOf(R.id.btn_mobile_reg_code))
        // Builds the number from 555 plus up to seven digits of nanoTime, so each run uses a
        // number with no account yet.
        val mobile = "555${System.nanoTime() % 10000000}"
        screen.type(R.id.mobileTv, mobile)
        screen.tap(R.id.btn_mobile_reg_code)
        val sms = issued(mobile, "login")
        val code = sms["code"] as String
        assertEquals(str(R.string.lk_tip), screen.toastOf(R.id.txt_mobile_verify_next))
        screen.tap(R.id.checkbox)
        assertEquals(str(R.string.lk_str_enter_verification_code_alert), screen.toastOf(R.id.txt_mobile_verify_next))
        // Types whichever of the two constants differs from the issued code, so this code is
        // certainly wrong.
        screen.type(R.id.edt_mobile_reg_et, if (code == "000000") "111111" else "000000")
        assertEquals("验证码错误或已过期", screen.toastOf(R.id.txt_mobile_verify_next))
        screen.type(R.id.edt_mobile_reg_et, code)
        // Moves the issued code's expiry into the past, and the next assertion expects the server
        // to refuse even the right code.
        sms["expires"] = System.currentTimeMillis() - 1
        assertEquals("验证码错误或已过期", screen.toastOf(R.id.txt_mobile_verify_next))
        // Setting the expiry sixty seconds ahead makes the same code valid again.
        sms["expires"] = System.currentTimeMillis() + 60_000
        screen.tap(R.id.txt_mobile_verify_next)
        // A number never seen before signs up on its first login, hence isreg 1.
        assertEquals(1, game.loginEvent().getInt("isreg"))
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun thePickedCountryCodeIsSentAndChinaNumbersAreChecked() {
        val screen = LoginScreen(game).open()
        screen.tap(R.id.mCountryCode)
        val picker = ShadowDialog.getLatestDialog()
        val list = picker.findViewById<ListView>(R.id.rv_country)
        assertTrue(list.adapter.count > 100)
        picker.findViewById<EditText>(R.id.mSearchTv).setText("86")
        // Searching for 86 narrows the list to a single country.
        assertEquals(1, list.adapter.count)
        // the whole list again: each letter heads its group once, whatever an earlier search marked
        picker.findViewById<EditText>(R.id.mSearchTv).setText("")
        val letters = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.mLeText) }
        assertEquals(letters.map { it.text.toString() }.distinct().size - 1, letters.count { it.visibility == View.VISIBLE })
        picker.findViewById<EditText>(R.id.mSearchTv).setText("86")
        // Picking row 0 of the filtered list chooses that country and closes the dialog.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        settle()
        assertFalse(picker.isShowing)
        assertEquals("+86", screen.view<TextView>(R.id.tvCountryCode).text.toString())
        screen.type(R.id.mobileTv, "12345")
        // With +86 chosen, a five-digit number fails the China number check, which shows a
        // different hint from the empty-number one.
        assertEquals(str(R.string.lk_str_illegal_phone_number_hint), screen.toastOf(R.id.btn_mobile_reg_code))
        screen.type(R.id.mobileTv, "13800138000")
        screen.tap(R.id.btn_mobile_reg_code)
        // The server stores the chosen area code with the code request.
        assertEquals("86", issued("13800138000", "login")["sms_area"])
    }
}
