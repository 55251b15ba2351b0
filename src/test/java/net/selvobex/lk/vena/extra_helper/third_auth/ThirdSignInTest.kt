/*
 * Drives the login screen (AuthBroad) through each third-party provider under Robolectric. A
 * helper per provider taps its icon, then feeds back the result the provider's activity, delegate
 * or redirect would give. A success ends when a "login {json}" entry appears in game.events and
 * the screen finishes; a failure leaves the screen up with a toast. Each test starts from
 * openLogin, which clears the first-launch flag and opens a fresh screen with no saved accounts,
 * and open() can be called again mid-test for another round. The FacebookGraph shadow answers /me
 * from its users map.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.caldario.host.GameRule
import com.caldario.host.GameRule.Companion.waitFor
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphRequestAsyncTask
import com.facebook.GraphResponse
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.linecorp.linesdk.auth.LineLoginApi
import com.tiktok.open.sdk.auth.AuthApi
import com.twitter.sdk.android.core.TwitterCore
import gameserver.GameServer
import gameserver.Store
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.TiktokCallbackBroad
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.hook.LKAccording
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** A7: each provider's button on the login screen, the provider's answer, then /loginthird and the game's onLogin. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ThirdSignInTest.FacebookGraph::class])
class ThirdSignInTest {
    @get:Rule
    val game = GameRule()
    /**
     * Reassigned by each open(), so the helpers always act on the newest login screen.
     */
    private lateinit var screen: AuthBroad

    @Before
    fun openLogin() {
        // Cleared so that no first-launch agreement is expected.
        // googleAfterTheFirstLaunchAgreement sets it again, and google() taps the agreement
        // dialog's btn_agree only if one is showing.
        LKAccording.getConfigurator().firstLaunched(false)
        open()
    }

    /** A device with no saved account: the game's login("") opens the login screen; the agreement box is ticked. */
    private fun open() {
        AuthInfo.exitLogin()
        AuthInfo.setAccounts(ArrayList())
        game.events.clear()
        game.agent.login("")
        screen = game.started()
        screen.findViewById<View>(R.id.checkbox).performClick()
    }

    private fun tap(id: Int) = screen.findViewById<View>(id).performClick()
    /**
     * Moves the main looper one simulated second, so posted work and delays run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    private fun text(id: Int, vararg args: Any) = screen.getString(id, *args)
    /**
     * Finds the latest event starting with "login " and parses the rest as JSON. It stays null
     * until the game's onLogin has fired, which is what stillUp relies on.
     */
    private fun login() = game.events.lastOrNull { it.startsWith("login ") }?.let { JSONObject(it.removePrefix("login ")) }

    private fun signedIn(): JSONObject {
        // A success must both report to the game and close the screen, so the screen has to be
        // finishing once login() appears.
        waitFor { login() != null }
        assertTrue(screen.isFinishing)
        return login()!!
    }

    /** The login screen stays up with no onLogin, and tells the user why. */
    private fun stillUp(message: String) {
        // Waits for the toast text to equal message exactly. It then idles one more second, so a
        // late onLogin or finish would show before the asserts.
        waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.g_base_toast_text)?.text.toString() == message }
        idle()
        assertFalse(screen.isFinishing)
        assertNull(login())
    }

    /**
     * Counts ProgressBars recursively: one for the view itself if it is one, plus the sum over its
     * children. google() uses it to check that a loading overlay is added while the request is out
     * and removed after. For example, a tree holding one bar before the tap must hold two between
     * the request and the answer, then one again.
     */
    private fun progress(view: View): Int =
        (if (view is ProgressBar) 1 else 0) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).sumOf { progress(g.getChildAt(it)) } } ?: 0)

    /** Google: play-services' sign-in activity answers the screen's request. */
    private fun google(resultCode: Int, answer: Intent) {
        val overlays = progress(screen.window.decorView)
        tap(R.id.google_icon)
        // Only taps when the first-launch agreement dialog is showing; otherwise nothing is
        // clicked and the sign-in goes on.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.btn_agree)?.performClick()
        idle()
        // Takes the intent the screen started for a result, so the answer is delivered back under
        // the same request.
        val asked = shadowOf(screen).nextStartedActivityForResult
        assertEquals(overlays + 1, progress(screen.window.decorView))
        shadowOf(screen).receiveResult(asked.intent, resultCode, answer)
        idle()
        assertEquals(overlays, progress(screen.window.decorView))
    }

    private fun googleAccount(id: String, name: String) = Intent().putExtra("googleSignInAccount",
        GoogleSignInAccount.zaa(id, null, "$id@gmail.com", name, null, null, null, Long.MAX_VALUE / 1000, id, emptySet()))

    /** Facebook: FacebookActivity answers the delegate's LoginManager request; the delegate answers the screen. */
    private fun facebook(answer: (LoginClient.Request) -> Pair<Int, Intent?>) {
        tap(R.id.facebook_icon)
        val delegateAsked = shadowOf(screen).nextStartedActivityForResult
        // The screen starts FaceBookLogInDelegateBroad, and the test builds it from that same
        // intent so it makes its own LoginManager request. That LoginClient.Request is then taken
        // out of the bundle, so answers can reuse its application id and permissions.
        val delegate = Robolectric.buildActivity(FaceBookLogInDelegateBroad::class.java, delegateAsked.intent).setup().get()
        val asked = shadowOf(delegate).nextStartedActivityForResult
        val request = asked.intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        val (code, data) = answer(request)
        shadowOf(delegate).receiveResult(asked.intent, code, data)
        // The delegate's result reaches the screen only once the delegate has finished, so the
        // test waits for that and forwards its result code and intent.
        waitFor { delegate.isFinishing }
        shadowOf(screen).receiveResult(delegateAsked.intent, shadowOf(delegate).resultCode, shadowOf(delegate).resultIntent)
    }

    /**
     * The token string is "fb-" plus userId, so facebookToken(it, "fb-2002") yields user id
     * fb-2002 with token fb-fb-2002. FacebookGraph looks up the name by that user id.
     */
    private fun facebookToken(request: LoginClient.Request, userId: String) = RESULT_OK to Intent().putExtra(LoginFragment.RESULT_KEY,
        LoginClient.Result.createTokenResult(request, AccessToken("fb-$userId", request.applicationId, userId, request.permissions, null, null, null, null, null, null)))

    /** Twitter: Twitter's authorize screen answers the Twitter page (request code 140). */
    private fun twitter(resultCode: Int, answer: Intent) {
        tap(R.id.twitter_icon)
        // The Twitter icon opens a separate page, SevenPlayTwitterBroad. That page must make the
        // request with code 140 and finish once it gets the answer.
        val page = game.started<SevenPlayTwitterBroad>()
        val asked = shadowOf(page).nextStartedActivityForResult
        assertEquals(140, asked.requestCode)
        shadowOf(page).receiveResult(asked.intent, resultCode, answer)
        assertTrue(page.isFinishing)
    }

    /** LINE: LINE's login screen answers the screen's request. */
    private fun line(resultCode: Int, answer: Intent?) {
        tap(R.id.line_icon)
        // LINE's answer goes straight to the screen's result handler; answer is null for the
        // cancel case.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, resultCode, answer)
    }

    /** TikTok: the TikTok app opens the redirect URI with the answer's query; Android starts the activity it names. */
    private fun tiktok(query: String) {
        tap(R.id.tiktok_icon)
        // TikTok's authorize request is read from the application's shadow, not the screen's.
        val asked = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AuthApi.ACTION_AUTHORIZE, asked.action)
        // Appends the query to the redirect_uri extra, e.g. ?code=tok5005&scopes=user.info.basic.
        // The next line checks that the manifest routes this URI to TiktokCallbackBroad.
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse(asked.getStringExtra("redirect_uri") + "?" + query))
        assertEquals(TiktokCallbackBroad::class.java.name, screen.packageManager.resolveActivity(redirect, 0)!!.activityInfo.name)
        val back = Robolectric.buildActivity(TiktokCallbackBroad::class.java, redirect).setup()
        waitFor { back.get().isFinishing }
        // Once it finishes, the callback activity is taken through pause, stop and destroy, so it
        // does not linger into the next round.
        back.pause().stop().destroy()
    }

    @Test
    fun googleAfterTheFirstLaunchAgreement() {
        // Turns first launch back on before the tap; the last asserts show that a completed Google
        // login clears it.
        LKAccording.getConfigurator().firstLaunched(true)
        google(RESULT_OK, googleAccount("g-1001", "Gina"))
        val user = signedIn()
        assertEquals("Gina", user.getString("nick"))
        assertEquals("google", user.getString("mLogInType"))
        assertFalse(LKAccording.getConfigurator().isFirstLaunched())
        game.agent.logout("")
        assertTrue(game.events.contains("logout"))
    }

    @Test
    fun facebook() {
        // Unticks the box that open() ticked, so the Facebook tap must only show lk_tip and start
        // nothing. open() then starts a fresh screen with the box ticked.
        tap(R.id.checkbox)
        tap(R.id.facebook_icon)
        stillUp(text(R.string.lk_tip))
        open()
        // FacebookGraph answers /me for user id fb-2002 with this name, which becomes the nick.
        FacebookGraph.users["fb-2002"] = "Fay"
        facebook { facebookToken(it, "fb-2002") }
        val user = signedIn()
        assertEquals("Fay", user.getString("nick"))
        assertEquals("facebook", user.getString("mLogInType"))
        game.agent.logout("")
        // Logout must also clear Facebook's current access token.
        assertNull(AccessToken.getCurrentAccessToken())
    }

    @Test
    fun twitter() {
        twitter(RESULT_OK, Intent().putExtra("user_id", 3003L).putExtra("screen_name", "tess"))
        val user = signedIn()
        assertEquals("tess", user.getString("nick"))
        assertEquals("twitter", user.getString("mLogInType"))
        game.agent.logout("")
        assertNull(TwitterCore.getInstance().sessionManager.activeSession)
    }

    @Test
    fun line() {
        line(RESULT_OK, Intent().putExtra("userId", "U4004").putExtra("displayName", "Lin"))
        val user = signedIn()
        assertEquals("Lin", user.getString("nick"))
        assertEquals("line", user.getString("mLogInType"))
        game.agent.logout("")
        waitFor { LineLoginApi.currentProfile() == null }
    }

    @Test
    fun tiktok() {
        // The nick asserted is the code itself, tok5005. The login leaves one entry in the
        // server's tiktok_tokens list, and logout must remove it.
        tiktok("code=tok5005&scopes=user.info.basic")
        val user = signedIn()
        assertEquals("tok5005", user.getString("nick"))
        assertEquals("TikTok", user.getString("mLogInType"))
        assertEquals(1, Store.list("tiktok_tokens").size)
        game.agent.logout("")
        waitFor { Store.list("tiktok_tokens").isEmpty() }
    }

    @Test
    fun oneAccountPerProviderId() {
        line(RESULT_OK, Intent().putExtra("userId", "7").putExtra("displayName", "Sam"))
        val first = signedIn()
        // isreg 1 marks the first sign-in of LINE id 7 as new. The same id again must give the
        // same uid with isreg 0.
        assertEquals(1, first.getInt("isreg"))
        open()
        line(RESULT_OK, Intent().putExtra("userId", "7").putExtra("displayName", "Sam"))
        val again = signedIn()
        assertEquals(first.getString("uid"), again.getString("uid"))
        assertEquals(0, again.getInt("isreg"))
        open()
        // Twitter id 7 must get a different uid from LINE id 7, so accounts are told apart by
        // provider as well as by id.
        twitter(RESULT_OK, Intent().putExtra("user_id", 7L).putExtra("screen_name", "Sam"))
        assertNotEquals(first.getString("uid"), signedIn().getString("uid"))
        open()
        // An empty LINE userId gets no login, and the screen stays up showing exactly that toast
        // text.
        line(RESULT_OK, Intent().putExtra("userId", "").putExtra("displayName", "Nobody"))
        stillUp("授权信息不完整")
    }

    @Test
    fun cancelAndErrorLeaveTheLoginScreenUp() {
        val failure = text(R.string.lk_login_auth_failure)
        google(RESULT_CANCELED, Intent().putExtra("googleSignInStatus", Status(CommonStatusCodes.CANCELED)))
        // A cancelled Google status is shown with code INTERNAL_ERROR appended to the failure
        // text, not CANCELED.
        stillUp("${failure}failed code=${CommonStatusCodes.INTERNAL_ERROR}")

        // For Facebook, both a cancel with no intent and an error result show only the failure
        // text.
        facebook { RESULT_CANCELED to null }
        stillUp(failure)
        facebook { RESULT_OK to Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createErrorResult(it, "denied", "Login failed")) }
        stillUp(failure)

        // Twitter's cancel shows its own "Authorize failed." text rather than
        // lk_login_auth_failure.
        twitter(RESULT_CANCELED, Intent())
        stillUp("Authorize failed.")

        line(RESULT_CANCELED, null)
        stillUp(failure)
        // LINE's "error" extra is appended directly to the failure text.
        line(RESULT_OK, Intent().putExtra("error", "bad channel"))
        stillUp(failure + "bad channel")

        // TikTok's error and URL-encoded description come from the redirect query and are shown
        // decoded through lk_error_code_with_error_description.
        tiktok("error=access_denied&error_description=User%20cancelled")
        stillUp(text(R.string.lk_error_code_with_error_description, "access_denied", "User cancelled"))
        // With the game server stopped, a well-formed code still fails and shows
        // lk_access_token_error.
        GameServer.stop()
        tiktok("code=tok6006&scopes=user.info.basic")
        stillUp(text(R.string.lk_access_token_error))
    }

    /** Stand-in for Facebook's Graph API: /me answers the signed-in user's id and the name Facebook knows. */
    @Implements(GraphRequest::class)
    class FacebookGraph {
        @RealObject
        private lateinit var request: GraphRequest

        @Implementation
        fun executeAsync(): GraphRequestAsyncTask {
            // Only "me" requests that carry an access token get an answer; for others the returned
            // task's callback never runs.
            val id = request.accessToken?.userId
            if (request.graphPath == "me" && id != null) {
                val me = JSONObject().put("id", id).put("name", users[id])
                // The callback is posted to the main looper, so the answer arrives on the next
                // idle that waitFor or idle() drives.
                Handler(Looper.getMainLooper()).post { request.callback?.onCompleted(GraphResponse(request, null, me.toString(), me)) }
            }
            return GraphRequestAsyncTask(request)
        }

        companion object {
            /**
             * Keyed by Facebook user id. For an id with no entry, JSONObject.put with a null value
             * leaves "name" out of the answer.
             */
            val users = HashMap<String, String>()
        }
    }
}
