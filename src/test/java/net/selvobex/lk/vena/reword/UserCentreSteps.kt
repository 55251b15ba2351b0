package net.selvobex.lk.vena.reword

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.caldario.host.GameRule
import gameserver.Store
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.hook.LKAccording
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

// What a player does on the SDK's screens, for the user centre's tests.

/** Runs the main looper with its clock moving (animations, delayed posts, answers from the server) until the condition holds. */
fun until(condition: () -> Boolean) {
    repeat(600) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        Thread.sleep(5)
    }
    throw AssertionError("timed out waiting")
}

/** Lets time pass on the main looper. */
fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The screen is drawn, as the display does each frame (a drawer slides on as it is drawn). */
fun Activity.drawFrame() = window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))

fun string(id: Int, vararg args: Any): String = LKAccording.getContext().getString(id, *args)

fun papers(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + papers(it.childFragmentManager) }

/** The screen's paper (fragment) of this type, nested ones included. */
inline fun <reified T : Fragment> FragmentActivity.paper(): T {
    until { papers(supportFragmentManager).any { it is T } }
    return papers(supportFragmentManager).filterIsInstance<T>().last()
}

/** The shown view with this text. */
fun View.text(text: String): TextView? = when {
    this is TextView && this.text.toString() == text && isShown -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).text(text) }
    else -> null
}

/** A tap: the view, or the nearest one around it that takes taps, is clicked. */
fun View.press() = generateSequence(this) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

/** The row of a list that shows this text. */
fun View.row(text: String): View = generateSequence<View>(text(text)) { it.parent as? View }.first { it.parent is RecyclerView }

fun View.views(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).views() } } ?: emptyList())

fun View.tap(text: String) {
    until { text(text) != null }
    text(text)!!.press()
}

fun View.tap(id: Int) = findViewById<View>(id).press()

fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun View.textOf(id: Int): String = findViewById<TextView>(id).text.toString()

fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.g_base_toast_text)?.text?.toString()

/** The popup shown last, of this type. */
inline fun <reified T : View> popup(): T {
    val shown = { ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? T } }
    until { shown().isNotEmpty() }
    return shown().last()
}

/** A player who signed up before and is not logged in on this device; their fields on the server. */
fun GameRule.signedUp(account: String, password: String): MutableMap<String, Any> {
    val user = signedIn(account, password)
    AuthInfo.exitLogin()
    AuthInfo.setAccounts(emptyList())
    return Store.users[user.userid]!!
}

/** The player logs in with account and password on the login screen. */
fun AuthBroad.logIn(account: String, password: String) {
    val panel = window.decorView
    findViewById<View>(R.id.btn_account_login_btn).performClick()
    panel.type(R.id.ext_account, account)
    panel.type(R.id.ext_pass, password)
    findViewById<View>(R.id.checkbox).performClick()
    panel.tap(R.id.btn_login)
}

/** The game asks for a login and the player logs in; the game hears of it. */
fun GameRule.logInThroughGame(account: String, password: String) {
    agent.login("")
    started<AuthBroad>().logIn(account, password)
    until { events.any { it.startsWith("login ") } }
    backInGame()
}

/** The game's activity is in front again, the SDK's screen over it closed. */
fun GameRule.backInGame() {
    controller.pause().resume()
}

/** The user centre as the game opens it (floatClick), on its profile page. */
fun GameRule.userCentre(): PresentPackBroad {
    LKAccording.floatClick(activity, "")
    return started()
}

/** The drawer menu's item: 0 gifts, 1 service, 2 top up, 3 profile. */
fun PresentPackBroad.menu(index: Int) = findViewById<ViewGroup>(R.id.mMenuList).getChildAt(index).press()
