/*
 * Drives the SDK's customer service screens end to end under Robolectric, through the game set up
 * by GameRule. The screens covered are the hub of contact channels, the FAQ with search, answer
 * and history, the paged list of work orders, the form that sends one with pictures, and the
 * failure paths. Each test signs in or logs out, opens the service centre, takes a paper from it
 * with broad.page and clicks through. It waits with until for whatever loads asynchronously before
 * asserting. Store and GameServer hold the server side, so tests seed work orders, clear tokens or
 * stop the server there.
 */
package net.selvobex.lk.vena.reword.sub_page.service

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClipboardUtils
import com.caldario.host.GameRule
import gameserver.GameServer
import gameserver.Store
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.album.ui.AlbumPanel
import net.selvobex.lk.vena.reword.PresentPackBroad
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.IssueDetailPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.IssueFragmentListHeaderView
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.IssuePaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.MyHistoryPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.MyIssueSendPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.OnLinePaper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** C1–C4: the service hub, the FAQ, my work orders and sending one, from the game's y_onKef. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
class ServiceHubTest {
    @get:Rule val game = GameRule()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Shared entry to the hub: the channel rows arrive asynchronously, so it waits until the list
     * has rows before callers click one by its label.
     */
    private fun hub(broad: PresentPackBroad): RecyclerView {
        val list = broad.page<ServiceV2Paper>().requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        until { list.rows.isNotEmpty() }
        return list
    }

    @Test
    fun hubListsTheChannelsAndCopiesAContactId() {
        game.signedIn()
        val list = hub(game.serviceCentre())
        // Signed in, the hub has five rows, one more than the four asserted when logged out; the
        // online service row (在线客服) that later tests open appears only here.
        assertEquals(5, list.rows.size)
        // The mail row copies its address at once and confirms with a toast, while the Line row
        // copies its ID and also opens a dialog.
        list.row("邮箱").performClick()
        assertEquals("service@lk-game.com", ClipboardUtils.getText().toString())
        assertEquals(app.getString(R.string.lk_july_copy), lastToast())

        list.row("Line").performClick()
        // The dialog appears after the click returns, so the test waits for it before reading the
        // clipboard and the prompt.
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("@lkservice", ClipboardUtils.getText().toString())
        val prompt = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(prompt.shows(app.getString(R.string.lk_july_third_app_intent_to, "Line")))
        // Waits for the toast naming the Line ID, then closes the prompt through its own button
        // and waits for the dialog to hide.
        until { lastToast().startsWith("Line ID") }
        prompt.withText(app.getString(R.string.lk_july_third_app_intent_to, "Line"))!!.performClick()
        until { !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun loggedOutTheGameAsksForALoginAndTheHubHasNoOnlineService() {
        // After a logout, a y_onKef message from the game starts the login activity instead of the
        // hub.
        game.agent.logout("")
        game.agent.reserve("""{"y_type":"y_onKef"}""")
        assertEquals(AuthBroad::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The hub can still be opened directly while logged out; its rows are then exactly these
        // four, in this order, read by name from GiftFloatServiceItemList.
        PresentPackBroad.entryService(game.activity)
        val list = hub(game.started())
        assertEquals(listOf("常见问题", "Line", "邮箱", "微信"), list.rows.map { (it as GiftFloatServiceItemList).name })
    }

    @Test
    fun faqSearchAnswerAndHistory() {
        game.signedIn()
        val broad = game.serviceCentre()
        hub(broad).row("常见问题").performClick()
        val faq = broad.page<IssuePaper>().requireView()
        val questions = faq.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The four FAQ questions must load before the search box is used.
        until { questions.rows.size == 4 }
        val search = faq.findViewById<EditText>(R.id.mSearchTv)

        // A query with no match removes the results list, so the check is for a missing mListView
        // rather than an empty one.
        search.setText("没有这个问题")
        until { faq.findViewById<ListView>(R.id.mListView) == null }
        search.setText("密码")
        var results: ListView? = null
        // The list view is looked up again on each pass because it is replaced as the query
        // changes; 密码 matches one question.
        until { results = faq.findViewById(R.id.mListView); results?.adapter?.count == 1 }
        results!!.performItemClick(null, 0, 0)
        val answer = broad.page<IssueDetailPaper>().requireView()
        until { answer.shows("忘记密码怎么办") }
        assertTrue(answer.findViewById<TextView>(R.id.mContent).text.contains("忘记密码"))
        // Opening an answer empties the search box.
        assertEquals("", search.text.toString())

        answer.tap(R.id.mNavBack)
        faq.tap(R.id.mNavBack)
        // Two backs lead to the hub; reopening the FAQ must show the opened question in the
        // history header.
        hub(broad).row("常见问题").performClick()
        var history: View? = null
        // The header is searched for on every pass because it appears only after the page loads.
        until { history = broad.page<IssuePaper>().view?.first { it is IssueFragmentListHeaderView }; history?.shows("忘记密码怎么办") == true }
        history!!.withText("忘记密码怎么办")!!.performClick()
        until { broad.page<IssueDetailPaper>().requireView().shows("忘记密码怎么办") }
        broad.page<IssueDetailPaper>().requireView().tap(R.id.mNavBack)
        // Clearing empties the history at once, with no wait.
        history!!.tap(R.id.mClear)
        assertFalse(history!!.shows("忘记密码怎么办"))
        // once cleared, the same question goes into the history again
        val again = broad.page<IssuePaper>().requireView()
        again.findViewById<EditText>(R.id.mSearchTv).setText("密码")
        until { results = again.findViewById(R.id.mListView); results?.adapter?.count == 1 }
        results!!.performItemClick(null, 0, 0)
        // After a clear, adding the same question again makes the history's content area visible
        // again.
        until { history!!.findViewById<View>(R.id.mContent).visibility == View.VISIBLE && history!!.texts("忘记密码怎么办").isNotEmpty() }
    }

    @Test
    fun myWorkOrdersPageAndReload() {
        // Twelve orders with a page size of ten leave two for one load-more.
        game.signedIn()
        (1..12).forEach { workOrder("问题 $it") }
        val broad = game.serviceCentre()
        hub(broad).row("在线客服").performClick()
        val history = broad.page<MyHistoryPaper>().requireView()
        val pull = history.findViewById<View>(R.id.refreshLayout)
        val list = history.findViewById<ListView>(R.id.mListView)
        until { list.adapter.count == 10 }
        // Newest first: the last order seeded leads the list.
        assertEquals("问题 12", (list.adapter.getItem(0) as MyHistoryBean).description)
        // With the last row selected, an upward drag on refreshLayout loads the next page, giving
        // 10 + 2 = 12.
        list.setSelection(9)
        pull.drag(-400f)
        until { list.adapter.count == 12 }
        list.setSelection(11)
        // A load-more past the end adds nothing; once the loading text is gone, the count must
        // still be 12.
        pull.drag(-400f)
        until { pull.texts(pull.context.getString(R.string.lk_cs_loading)).isEmpty() }
        assertEquals(12, list.adapter.count)
        list.setSelection(0)
        // A downward drag refreshes from page one, so the list goes back to ten rows.
        pull.drag(400f)
        until { list.adapter.count == 10 }

        list.performItemClick(list.getChildAt(0), 0, 0)
        val chat = broad.page<OnLinePaper>().requireView()
        until { chat.shows("问题 12") }

        // a service ended in a chat opened after a load-more reloads the list from page one
        chat.tap(R.id.mNavBack)
        list.setSelection(9)
        pull.drag(-400f)
        until { list.adapter.count == 12 }
        list.performItemClick(list.getChildAt(0), 0, 0)
        val ended = broad.page<OnLinePaper>().requireView()
        // An open order shows the end service button; tapping it replaces that button with the go
        // on button.
        until { ended.findViewById<View>(R.id.july_end_up_service).isShown }
        ended.tap(R.id.july_end_up_service)
        until { ended.findViewById<View>(R.id.july_service_go_on).isShown }
        ended.tap(R.id.mNavBack)
        // Waits on the top row's state "2", the order ended in the chat; the count of ten then
        // shows the reload started from page one.
        until { (list.adapter.getItem(0) as MyHistoryBean).state == "2" }
        assertEquals(10, list.adapter.count)
    }

    @Test
    fun sendsAWorkOrderWithThreePicturesAndItsChatOpens() {
        game.signedIn()
        // Four pictures are held in the media store, one more than the three slots filled below.
        val pictures = (1..4).map { mediaFile("shot$it.jpg") }
        MediaStoreHost.hold(*pictures.toTypedArray())
        val broad = game.serviceCentre()
        hub(broad).row("在线客服").performClick()
        broad.page<MyHistoryPaper>().requireView().tap(R.id.history_hand_over)
        val form = broad.page<MyIssueSendPaper>().requireView()
        assertEquals("在线客服", form.findViewById<TextView>(R.id.mNavBack).text.toString())

        // Sending with no description only toasts and stores no order on the server.
        form.tap(R.id.history_hand_over)
        until { lastToast() == "请描述您遇到的问题" }
        assertTrue(Store.list("serviceWorkOrders").isEmpty())

        val slots = form.findViewById<RecyclerView>(R.id.mImageLs)
        // Each slot's tap opens the picker, and broad.pick returns one picture; the test waits for
        // the slot to fill before tapping the next.
        for (i in 0 until 3) {
            slots.findViewHolderForAdapterPosition(i)!!.itemView.tap(R.id.my_send_issue_pic)
            broad.pick(pictures[i])
            until { slots.rows[i] != null }
        }
        // The sleep gives an album panel time to appear, so the null check below shows that a full
        // set of three opens none.
        Thread.sleep(1000)
        slots.findViewHolderForAdapterPosition(0)!!.itemView.tap(R.id.my_send_issue_pic)
        assertEquals(null, broad.supportFragmentManager.find(AlbumPanel::class.java))

        form.findViewById<EditText>(R.id.mInputEd).setText("充值没有到账")
        form.tap(R.id.history_hand_over)
        val chat = broad.page<OnLinePaper>().requireView()
        until { chat.shows("充值没有到账") }
        // single also asserts that exactly one order reached the server.
        val order = Store.list("serviceWorkOrders").single()
        assertEquals(3, (order["media"] as List<*>).size)
        assertEquals(app.getString(R.string.lk_send_success), lastToast())
    }

    @Test
    fun anExpiredTokenSendsThePlayerToLogIn() {
        game.signedIn()
        val broad = game.serviceCentre()
        // The hub loads while the token is still valid; clearing the tokens makes the online
        // service request fail, so the centre finishes and the login activity starts.
        hub(broad)
        Store.tokens.clear()
        hub(broad).row("在线客服").performClick()
        until { broad.isFinishing }
        assertEquals(AuthBroad::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun serverDownShowsTheErrorOnEachList() {
        game.signedIn()
        val broad = game.serviceCentre()
        hub(broad).row("在线客服").performClick()
        val history = broad.page<MyHistoryPaper>().requireView()
        // With the server up, the empty order list shows its no-message text; once the server is
        // stopped, the FAQ shows the no-network text.
        until { history.shows(app.getString(R.string.g_base_no_msg)) }
        GameServer.stop()
        history.tap(R.id.mNavBack)
        hub(broad).row("常见问题").performClick()
        val faq = broad.page<IssuePaper>().requireView()
        until { faq.shows(app.getString(R.string.lk_str_not_network)) }
    }
}
