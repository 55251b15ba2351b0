package net.selvobex.lk.vena.access

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.caldario.host.GameRule
import gameserver.Store
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.hook.LKAccording
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The login screen as a player meets it: the game's login("") opens it, its views are tapped and typed into. */
class LoginScreen(private val game: GameRule) {
    lateinit var activity: AuthBroad

    fun open(): LoginScreen = apply {
        game.agent.login("")
        activity = game.started()
        settle()
    }

    /** The shown view with this id on the panel in front, or null. */
    fun find(id: Int): View? =
        shown(activity.findViewById<ViewPanelRootView>(R.id.mRootContainer).getLastViewHolderContentView(), id)

    @Suppress("UNCHECKED_CAST")
    fun <T : View> view(id: Int): T =
        find(id) as T? ?: throw AssertionError("${activity.resources.getResourceEntryName(id)} is not shown")

    fun tap(id: Int) {
        view<View>(id).performClick()
        settle()
    }

    fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    /** Taps and returns the toast that answers (a check of the form's, or the server's). */
    fun toastOf(id: Int): String? {
        val shown = ShadowToast.shownToastCount()
        tap(id)
        GameRule.waitFor { ShadowToast.shownToastCount() > shown }
        return toast()
    }
}

fun shown(v: View?, id: Int): View? {
    if (v == null || !v.isShown) return null
    if (v.id == id) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) shown(v.getChildAt(i), id)?.let { return it }
    return null
}

fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.g_base_toast_text)?.text?.toString()
    ?: ShadowToast.getTextOfLatestToast()

/** Lets the views' animations and timers run on. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

fun str(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

/** No one logged in, no saved accounts, the first-launch agreement already accepted. */
fun loggedOut() {
    AuthInfo.exitLogin()
    AuthInfo.setAccounts(emptyList())
    LKAccording.getConfigurator().firstLaunched(false)
}

/** The user the game got from its login, as JSON. */
fun GameRule.loginEvent(): JSONObject {
    GameRule.waitFor { events.any { it.startsWith("login ") } }
    return JSONObject(events.last { it.startsWith("login ") }.removePrefix("login "))
}

/** The code the server issued for the number and purpose (the player reads it from the SMS). */
fun issued(mobile: String, type: String): MutableMap<String, Any> {
    GameRule.waitFor { Store.list("sms").any { it["mobile"] == mobile && it["type"] == type } }
    return Store.list("sms").first { it["mobile"] == mobile && it["type"] == type }
}
