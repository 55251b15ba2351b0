/*
 * Drives the SDK's pay flow end to end on a landscape Robolectric screen against a local game
 * server. The game's pay call opens PaymentBroad, which loads the channels; the test picks one by
 * payTypeName and taps pay. Depending on the channel, the flow pays at once, hands off to
 * ByAndroidPayingBroad for an outside app, opens PayWebViewBroadPanel with a web page, or sends a
 * browser intent. launched and answer replay the start-for-result round trip by hand. paid checks
 * the single pay event the game receives, and order reads the server's stored order for payId,
 * which each pay call sets.
 */
package net.selvobex.lk.vena.goods_deal

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.ListView
import android.widget.TextView
import com.caldario.host.GameRule
import gameserver.GameServer
import gameserver.Store
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.extra.ByAndroidPayingBroad
import net.selvobex.lk.vena.extra_helper.trade.ui.PayWebViewBroadPanel
import net.selvobex.lk.vena.extra_helper.trade.ui.widgets.PayWebView
import net.selvobex.lk.vena.funds.goods_deal.GoodsDealBean
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64
import java.net.URL

/** G5, P1-P3: the game's pay() opens the pay screen; each /pay reply mode ends in the game's onPayCallback. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land")
class PaymentTest {
    @get:Rule
    val game = GameRule()
    /**
     * The order id of the latest pay call. paid and order compare against it, so each pay call
     * overwrites it before anything is checked.
     */
    private var payId = ""

    /** The game's pay call, the channel list from /payments, the user's pick of [type] and the pay button. */
    private fun pay(type: String, id: String = "o${System.nanoTime()}", money: Double = 6.0): PaymentBroad {
        // The default id includes System.nanoTime, so each call makes a new order. Passing an
        // earlier id replays an order the server already holds.
        payId = id
        game.agent.pay(payId, "gem60", "60 Gems", money)
        val screen = game.started<PaymentBroad>()
        val list = screen.findViewById<ListView>(R.id.mListView)
        // Waits until the channel reply has filled the list; searching earlier would find no rows.
        GameRule.waitFor { list.count > 0 }
        // first throws if no row has this payTypeName, which fails the test at the pick instead of
        // at a later assertion.
        val pos = (0 until list.count).first { (list.getItemAtPosition(it) as GoodsDealBean).payTypeName == type }
        list.performItemClick(list.getChildAt(pos), pos, 0)
        screen.findViewById<View>(R.id.pay_btn).performClick()
        return screen
    }

    /** The screen [from] launched for its result, built. */
    private fun <T : Activity> launched(from: Activity, type: Class<T>): Pair<Intent, T> {
        var intent: Intent? = null
        // Each poll takes one intent off the started-for-result queue, so starts aimed at other
        // classes are skipped until one targets type.
        GameRule.waitFor {
            intent = shadowOf(from).nextStartedActivityForResult?.intent
            intent?.component?.className == type.name
        }
        // Robolectric does not run started activities by itself, so the target is built from the
        // captured intent and taken through setup (create, start, resume) here.
        return intent!! to Robolectric.buildActivity(type, intent).setup().get()
    }

    /** [screen]'s result handed back to [to], as the system does when it finishes. */
    private fun answer(to: Activity, request: Intent, screen: Activity) {
        // The screen must already have finished itself before its result is delivered, in the same
        // order a real finish follows.
        assertTrue(screen.isFinishing)
        // The request intent lets Robolectric find the request code under which [to] started the
        // screen; the finished screen's result code and data go back with it.
        shadowOf(to).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        GameRule.waitFor { true }
    }

    private fun paid(ok: Boolean) {
        // Waits for the first pay event; single then requires exactly one, so a duplicate callback
        // fails the test.
        GameRule.waitFor { game.events.any { it.startsWith("pay") } }
        val event = game.events.single { it.startsWith("pay") }
        // The event itself is the failure message, so a mismatch shows the full text that was
        // received.
        assertTrue(event, event.startsWith("pay $ok "))
        // Whatever follows "pay true " or "pay false " is parsed as JSON. y_sOID must equal the id
        // this test paid, and y_productID the fixed product.
        val info = JSONObject(event.substringAfter("pay $ok "))
        assertEquals(payId, info.getString("y_sOID"))
        assertEquals("gem60", info.getString("y_productID"))
    }

    /**
     * The last stored order whose changeid is payId. last throws when none exists, which also
     * proves the server stored the order.
     */
    private fun order() = Store.list("orders").last { it["changeid"] == payId }

    /**
     * The text of the latest toast's custom view. It is null when no toast was shown or the toast
     * has no g_base_toast_text view.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.g_base_toast_text)?.text?.toString()

    /** The pay page as the web view's engine would show it: its body fetched from the stand-in. */
    private fun page(url: String) = URL(url).readText()

    /**
     * Takes the href of the anchor with this id from the page HTML; the !! fails the test if the
     * anchor is missing.
     */
    private fun link(page: String, id: String) = Regex("id=\"$id\" href=\"([^\"]+)\"").find(page)!!.groupValues[1]

    /** A tap on a page link, as the web view's engine asks its client before it follows one. */
    private fun follow(web: PayWebView, url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    /**
     * The pay web view is the first child placed into web_container at runtime, so it is found by
     * position instead of by id.
     */
    private fun web(a: Activity): PayWebView = a.findViewById<android.view.ViewGroup>(R.id.web_container).getChildAt(0) as PayWebView

    @Test
    fun g5_platformCoinsPayAtOnceAndTheGameHearsItsOrder() {
        game.signedIn()
        // Without this flag the server declines payments, as
        // paymentsAreDeclinedUnlessATestAcceptsThem shows.
        Store.paymentsAccepted = true
        val screen = pay("yxpay")
        // The order line joins the product name and the amount with a tab; the amount 6.0 is shown
        // as $6.00.
        assertEquals("60 Gems\t$6.00", screen.findViewById<TextView>(R.id.pay_order_tv).text.toString())
        paid(true)
        assertTrue(screen.isFinishing)
        assertEquals("paid", order()["state"])
        // The server stores the amount as a two-decimal string, so 6.0 becomes "6.00".
        assertEquals("6.00", order()["money"])
        assertEquals("gem60", order()["product"])
        assertEquals(screen.getString(R.string.lk_str_pay_success_hint), toast())
    }

    @Test
    fun p1_theOutsideAppsAnswerIsThePaymentsResult() {
        game.signedIn()
        var screen = pay("alipay")
        // These are var so the later cases in this test can reuse the names for new screens.
        var (request, app) = launched(screen, ByAndroidPayingBroad::class.java)
        val outside = shadowOf(app).nextStartedActivityForResult
        // The outside app is started with the server's order_id and the amount as query parameters
        // on an alipay URI.
        assertEquals("alipay://pay?order=${order()["order_id"]}&money=6.00", outside.intent.dataString)
        // The outside app answers RESULT_OK to the bridge; answer then passes the bridge's own
        // result on to the pay screen.
        shadowOf(app).receiveResult(outside.intent, Activity.RESULT_OK, null)
        answer(screen, request, app)
        paid(true)
        assertTrue(screen.isFinishing)

        // refused by the app
        game.events.clear()
        screen = pay("heepay")
        launched(screen, ByAndroidPayingBroad::class.java).let { request = it.first; app = it.second }
        // A cancelled answer from the outside app leads to a failed pay callback and the fail
        // toast.
        shadowOf(app).receiveResult(shadowOf(app).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        answer(screen, request, app)
        paid(false)
        assertEquals(screen.getString(R.string.lk_str_pay_fail_hint), toast())

        // left with back before the app answers: the screen closes, the game hears nothing
        game.events.clear()
        screen = pay("alipay")
        launched(screen, ByAndroidPayingBroad::class.java).let { request = it.first; app = it.second }
        // Back is pressed on the bridge before any answer from the outside app arrives.
        app.onBackPressed()
        answer(screen, request, app)
        assertTrue(screen.isFinishing)
        // No pay event at all, neither success nor failure, is sent to the game in this case.
        assertTrue(game.events.none { it.startsWith("pay") })
    }

    @Test
    fun p2_theWebPayPanelPaysOnTheStandInsPage() {
        game.signedIn()
        Store.paymentsAccepted = true
        val screen = pay("webpay")
        val (request, panel) = launched(screen, PayWebViewBroadPanel::class.java)
        val web = web(panel)
        // The panel loads the server's payPage for this order on the local port and sends the
        // server root as its Referer header.
        assertEquals("http://127.0.0.1:${GameRule.PORT}/payPage?order=${order()["order_id"]}", shadowOf(web).lastLoadedUrl)
        assertEquals("http://127.0.0.1:${GameRule.PORT}/", shadowOf(web).lastAdditionalHttpHeaders["Referer"])
        val confirm = link(page(shadowOf(web).lastLoadedUrl), "pay")
        // Following the pay link returns false, so the web view loads the confirm page itself; the
        // test fetches that page directly to read its done link.
        assertFalse(follow(web, confirm))
        // Following the done link is what makes the panel finish with a successful result.
        follow(web, link(page(confirm), "done"))
        answer(screen, request, panel)
        paid(true)
        assertEquals("paid", order()["state"])
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun p3_thePayCodeImageIsSavedFromThePage() {
        game.signedIn()
        val (_, panel) = launched(pay("webpay"), PayWebViewBroadPanel::class.java)
        val web = web(panel)
        val code = link(page(shadowOf(web).lastLoadedUrl), "save")
        // The save link is a data URI. It is handed to the download listener with a PNG mime type
        // and an attachment disposition naming the file.
        shadowOf(web).downloadListener.onDownloadStart(code, "", "attachment; filename=paycode.png", "image/png", 0)
        // The success toast is the saved-image string followed by the path. Removing the string
        // formatted with an empty argument leaves the path of the written file.
        val saved = File(toast()!!.substringAfter(panel.getString(R.string.lk_str_pay_image_saved, "")))
        // The image bytes are the base64 text after the first comma of the data URI.
        val sent = Base64.getDecoder().decode(code.substringAfter(","))
        // The NATIVE graphics mode lets BitmapFactory really decode both images, so sameAs
        // compares actual pixels.
        assertTrue(BitmapFactory.decodeFile(saved.path).sameAs(BitmapFactory.decodeByteArray(sent, 0, sent.size)))

        // a broken image or a cut base64 payload is told; a link that is no image opens outside
        shadowOf(web).downloadListener.onDownloadStart("data:image/png;base64,AAAA", "", "", "image/png", 0)
        assertEquals(panel.getString(R.string.lk_str_pay_image_save_fail), toast())
        // Resets the recorded toasts so the next assertion cannot pass on the earlier failure
        // toast.
        ShadowToast.reset()
        shadowOf(web).downloadListener.onDownloadStart("data:image/jpeg;base64,AAAAA", "", "", "image/jpeg", 0)
        // A JPEG-typed payload that cannot be decoded gives the same failure toast.
        assertEquals(panel.getString(R.string.lk_str_pay_image_save_fail), toast())
        shadowOf(web).downloadListener.onDownloadStart("https://pay.example/code.png", "", "", "image/png", 0)
        // A link that is not a data URI is passed to another app by starting an activity whose
        // data is that URL.
        assertEquals("https://pay.example/code.png", shadowOf(panel).nextStartedActivity.dataString)
    }

    @Test
    fun p1_theBrowserOpensThePayPage() {
        game.signedIn()
        val browser = ComponentName("org.browser", "org.browser.Main")
        // Registers a browser activity that handles VIEW intents with http data, so the pay URL
        // resolves to an app.
        shadowOf(game.activity.packageManager).addActivityIfNotPresent(browser)
        shadowOf(game.activity.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        val screen = pay("h5pay")
        var opened: Intent? = null
        GameRule.waitFor { opened = shadowOf(screen).nextStartedActivity; opened != null }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertEquals("http://127.0.0.1:${GameRule.PORT}/payPage?order=${order()["order_id"]}", opened!!.dataString)
        // The pay screen stays open after handing the page to the browser, unlike the flows that
        // finish.
        assertFalse(screen.isFinishing)

        // no browser: a hint, and the screen stays for another pick
        shadowOf(game.activity.packageManager).removeActivity(browser)
        screen.findViewById<View>(R.id.pay_btn).performClick()
        GameRule.waitFor { toast() == screen.getString(R.string.lk_str_url_error_and_retry_hint) }
        assertFalse(screen.isFinishing)
    }

    @Test
    fun p1_theConversionPagePaysACustomOrder() {
        game.signedIn()
        Store.paymentsAccepted = true
        var screen = pay("custom")
        var (request, panel) = launched(screen, PayWebViewBroadPanel::class.java)
        val conversion = page(shadowOf(web(panel)).lastLoadedUrl)
        // The order is stored before the page loads, with the amount and custom as its pay
        // channel.
        assertEquals("6.00", order()["money"])
        assertEquals("custom", order()["pay"])
        val done = link(page(link(conversion, "pay")), "done")
        follow(web(panel), done)
        answer(screen, request, panel)
        paid(true)

        // the same order again is refused by the page; back closes it all and the game hears nothing
        game.events.clear()
        // Reusing payId sends an order id the server has already marked as paid.
        screen = pay("custom", payId)
        launched(screen, PayWebViewBroadPanel::class.java).let { request = it.first; panel = it.second }
        assertTrue(page(shadowOf(web(panel)).lastLoadedUrl).contains("order already paid"))
        // The panel's back button closes it; answer then carries its result back, and the pay
        // screen finishes without a callback.
        panel.findViewById<View>(R.id.img_web_view_back).performClick()
        answer(screen, request, panel)
        assertTrue(screen.isFinishing)
        assertTrue(game.events.none { it.startsWith("pay") })
    }

    @Test
    fun aRefusedOrderIsToldAndTheScreenStays() {
        // The signed-in user is kept so its token can be removed from the server later.
        val user = game.signedIn()
        Store.paymentsAccepted = true
        val screen = pay("yxpay")
        paid(true)

        // an order already paid
        game.events.clear()
        val again = pay("yxpay", payId)
        // The server's refusal text is shown as the toast, and the screen stays open for another
        // attempt.
        GameRule.waitFor { toast() == "order already paid" }
        assertFalse(again.isFinishing)

        // the token no longer valid
        Store.tokens.values.remove(user.userid)
        again.findViewById<View>(R.id.pay_btn).performClick()
        GameRule.waitFor { toast() == "token expired" }
        assertFalse(again.isFinishing)
        assertTrue(game.events.isEmpty())
        // The first screen finished after its successful payment, while the refused one is still
        // open.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun paymentsAreDeclinedUnlessATestAcceptsThem() {
        game.signedIn()
        val screen = pay("yxpay")
        // Without paymentsAccepted, the platform-coin channel is refused with this server message
        // and the order stays unpaid.
        GameRule.waitFor { toast() == "not enough platform coins" }
        assertFalse(screen.isFinishing)
        assertEquals("unpaid", order()["state"])

        // the web page's Pay is declined, with no way on to the success page
        val (_, panel) = launched(pay("webpay"), PayWebViewBroadPanel::class.java)
        val declined = page(link(page(shadowOf(web(panel)).lastLoadedUrl), "pay"))
        // The declined page is passed as the failure message, so its HTML is shown if it lacks the
        // decline text or still links to success.
        assertTrue(declined, declined.contains("payment declined") && !declined.contains("pay_success"))
        assertEquals("unpaid", order()["state"])
        assertTrue(game.events.none { it.startsWith("pay true") })
    }

    @Test
    fun aBadAmountShowsNoChannels() {
        game.signedIn()
        // An amount of 0.0 makes the channel request fail with "invalid amount", shown in the
        // loading view's state text.
        game.agent.pay("o${System.nanoTime()}", "gem60", "60 Gems", 0.0)
        val screen = game.started<PaymentBroad>()
        GameRule.waitFor { screen.findViewById<View>(R.id.mLoading).findViewById<TextView>(R.id.g_base_state_text)?.text == "invalid amount" }
        screen.findViewById<View>(R.id.pay_btn).performClick()
        // With no channel to pick, tapping pay asks for one, and the server stores no order at
        // all.
        assertEquals(screen.getString(R.string.lk_str_choose_pay), toast())
        assertTrue(Store.list("orders").isEmpty())
    }

    @Test
    fun theServerDownIsToldAndARetryLoadsTheChannels() {
        game.signedIn()
        // Stopping the server before the pay call makes the channel load fail and show the retry
        // view.
        GameServer.stop()
        game.agent.pay("o${System.nanoTime()}", "gem60", "60 Gems", 6.0)
        val screen = game.started<PaymentBroad>()
        var retry: View? = null
        GameRule.waitFor { retry = screen.findViewById(R.id.g_base_state_retry); retry?.isShown == true }
        // The server is restarted on the same GameRule.PORT, so the retry reaches the address the
        // SDK already uses.
        GameServer.start(GameRule.PORT)
        retry!!.performClick()
        GameRule.waitFor { screen.findViewById<ListView>(R.id.mListView).count > 0 }

        // Stopping the server again after the channels loaded makes the pay request itself fail.
        // The screen then shows the network error and stays open.
        GameServer.stop()
        screen.findViewById<View>(R.id.pay_btn).performClick()
        GameRule.waitFor { toast() == screen.getString(R.string.lk_str_network_connection_exception) }
        assertFalse(screen.isFinishing)
        assertTrue(game.events.none { it.startsWith("pay") })
    }
}
