/*
 * Exercises a work order's chat in the service centre against the local game server. Each test
 * creates a work order with start and opens it from my work orders. Staff replies go through the
 * server's reply route, and the chat picks them up by polling while until moves the main looper's
 * clock on. Pages are looked up afresh through page, because closing and reopening the chat
 * replaces them. reopenFromCache empties the server's chat list first, so any rows that come back
 * can only come from the local cache. View.all and View.first, at the end, search a view tree for
 * the tests.
 */
package net.selvobex.lk.vena.reword.sub_page.service

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.caldario.host.GameRule
import com.example.game.network.fuel_helper.FuelHelper
import gameserver.Store
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.reword.PresentPackBroad
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.MyHistoryPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.OnLinePaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import okhttp3.Interceptor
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
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** C5–C11: a work order's chat, opened from my work orders, with the staff answering through the server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
class ServiceChatTest {
    @get:Rule val game = GameRule()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var broad: PresentPackBroad
    /**
     * These are getters, not stored views: each read finds the newest page of that type, so they
     * stay right after the chat is reopened.
     */
    private val chat: View get() = broad.page<OnLinePaper>().requireView()
    private val messages: RecyclerView get() = broad.page<OnLineMsgListPaper>().requireView().findViewById(R.id.mRecyclerView)
    /**
     * Gives the item types of the adapter's messages in list order, which row(type) turns into a
     * position.
     */
    private val types get() = messages.rows.map { (it as OnLineMsgBean).itemType }

    /** The player's newest work order's chat, opened from my work orders. */
    private fun openChat() {
        // Taps the service list's row with that label, which leads to my work orders.
        broad.page<ServiceV2Paper>().requireView().findViewById<RecyclerView>(R.id.mRecyclerView).row("在线客服").performClick()
        openOrder()
    }

    private fun openOrder() {
        val orders = broad.page<MyHistoryPaper>().requireView().findViewById<ListView>(R.id.mListView)
        // Waits for both the adapter's data and a laid-out row, since performItemClick is given
        // that row view.
        until { orders.adapter.count > 0 && orders.childCount > 0 }
        orders.performItemClick(orders.getChildAt(0), 0, 0)
        // A shown send button marks the chat as open.
        until { chat.findViewById<View>(R.id.sendMsg).isShown }
    }

    /** The chat closed and opened again, with the server's messages gone: the rows come from the local cache. */
    private fun reopenFromCache() {
        // The old list page is kept so that its removal can be awaited before the order is opened
        // again.
        val old = broad.page<OnLineMsgListPaper>()
        chat.tap(R.id.mNavBack)
        until { !old.isAdded }
        Store.list("serviceChats").clear()
        Thread.sleep(1000)
        openOrder()
    }

    /** The shown row of the message of this type (after the list's header). */
    private fun row(type: Int): View {
        // The +1 skips the header. A type not in the list gives index -1, and so position 0, which
        // is the header itself.
        val at = types.indexOf(type) + 1
        messages.scrollToPosition(at)
        // The holder exists only once the scroll has laid the row out.
        until { messages.findViewHolderForAdapterPosition(at) != null }
        return messages.findViewHolderForAdapterPosition(at)!!.itemView
    }

    private fun start(content: String = "充值没有到账"): String {
        game.signedIn()
        // The work order is sent through the SDK's own network layer before the service centre
        // opens, so my work orders lists it.
        val id = workOrder(content)
        broad = game.serviceCentre()
        return id
    }

    @Test
    fun chatShowsHistoryPollsAndKeepsALocalCache() {
        val id = start()
        (1..12).forEach { staff("work_id" to id, "content" to "回复 $it") }
        openChat()
        until { messages.rows.size == 10 }
        // The newest reply is among the first ten, so the first load holds the latest messages and
        // older ones come with the pull.
        messages.row("回复 12")
        messages.scrollToPosition(0)
        val list = broad.page<OnLineMsgListPaper>()
        val pull = list.requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
        // A 600-pixel drag from near the top starts the pull-to-refresh.
        pull.drag(600f)
        assertTrue(pull.isRefreshing)
        // The spinner's slide, a view animation Robolectric does not run, ends in the layout's onRefresh.
        list.onRefresh()
        until { messages.rows.size == 12 }
        assertFalse(pull.isRefreshing)

        // A reply that comes after the chat is open arrives through polling.
        staff("work_id" to id, "content" to "还在吗")
        until { messages.rows.size == 13 }
        reopenFromCache()
        until { messages.rows.size == 13 }
    }

    @Test
    fun sendsTextAndEmojiAndSeesThemRead() {
        val id = start()
        openChat()
        val input = chat.findViewById<EditText>(R.id.mInputEd)
        chat.tap(R.id.sendMsg)
        // One looper pass lets the empty send run, and no message reaches the server.
        until { true }
        assertTrue(Store.list("serviceChats").isEmpty())

        input.setText("你好")
        chat.tap(R.id.sendMsg)
        messages.row("你好")
        // A sent text shows as a row and clears the input.
        assertEquals("", input.text.toString())

        chat.tap(R.id.emj_icon)
        var emoji: View? = null
        until { emoji = chat.first { it.javaClass.simpleName == "EmojiImageView" }; emoji != null }
        // Two taps on the same emoji put it in twice.
        emoji!!.performClick()
        emoji!!.performClick()
        val one = input.text.toString()
        assertTrue(one.isNotEmpty())
        // The backspace is the last ImageButton in the emoji panel, in the tree order that all
        // uses. It reacts to a touch, not a click, so down and up events are sent.
        val backspace = chat.findViewById<View>(R.id.emojiView).all { it is ImageButton }.last()
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // One backspace removes one emoji, which is half the text since both are the same. For
        // example, two emojis of two characters each make four characters, and two remain.
        assertEquals(one.substring(0, one.length / 2), input.text.toString())
        chat.tap(R.id.sendMsg)
        messages.row(one.substring(0, one.length / 2))

        staff("work_id" to id, "content" to "您好，请讲")
        messages.row("您好，请讲")
        // Once the staff has answered, the player's first message shows the read label.
        until { messages.row("你好").shows("已读") }
    }

    @Test
    fun sendsAPictureAndAVideoThatOpenFullScreen() {
        // Makes a 400 by 400 noise JPEG and a 64 KB random video; hold puts them in the gallery
        // and grants the album's permissions.
        val picture = mediaFile("photo.jpg")
        val video = mediaFile("clip.mp4", 64)
        MediaStoreHost.hold(picture, video)
        start()
        openChat()
        chat.tap(R.id.july_up_load_img_v1)
        broad.pick(picture)
        until { types.contains(OnLineMsgBean.USER_IMG) }
        chat.tap(R.id.july_up_load_video_v1)
        broad.pick(video)
        until { types.contains(OnLineMsgBean.USER_VIDEO) }
        // Content types are stored in send order, the picture as 1 and the video as 2.
        assertEquals(listOf("1", "2"), Store.list("serviceChats").map { it["contenttype"] })

        row(OnLineMsgBean.USER_IMG).tap(R.id.mImg)
        // Each preview is a dialog, so the test searches its window for the pop view.
        until { (ShadowDialog.getLatestDialog()?.window?.decorView as? ViewGroup)?.first { it is ImgPreviewPop } != null }
        ShadowDialog.getLatestDialog().window!!.decorView.tap(R.id.mClose)
        until { !ShadowDialog.getLatestDialog().isShowing }
        row(OnLineMsgBean.USER_VIDEO).tap(R.id.mImg)
        until { (ShadowDialog.getLatestDialog()?.window?.decorView as? ViewGroup)?.first { it is VideoViewPop } != null }
    }

    @Test
    fun aSentPictureThePollShowsBeforeTheSendsAnswerShowsOnce() {
        val picture = mediaFile("photo.jpg")
        MediaStoreHost.hold(picture)
        start()
        openChat()
        // the send's answer is held until the poll has shown the message
        val held = CountDownLatch(1)
        // Holds the answer to the send route until the latch opens, for at most 20 seconds, so the
        // poll can show the message first.
        val hold = Interceptor { chain ->
            chain.proceed(chain.request()).also { if (chain.request().url.encodedPath.endsWith("/serviceWorkOrderChatAdd")) held.await(20, TimeUnit.SECONDS) }
        }
        FuelHelper.getInstance().withInterceptor(hold)
        // The interceptor is removed in finally, so a failure here does not leave later requests
        // held.
        try {
            chat.tap(R.id.july_up_load_img_v1)
            broad.pick(picture)
            until { types.contains(OnLineMsgBean.USER_IMG) }
            // Releases the held answer once the poll has shown the picture; the upload layout
            // hides when the send finishes.
            held.countDown()
            until { !chat.findViewById<View>(R.id.mUploadLay).isShown }
        } finally {
            (FuelHelper.getInstance().getInterceptors() as MutableList).remove(hold)
        }
        // The poll's row and the send's answer make a single row, and the local cache keeps it
        // single when the chat is reopened.
        assertEquals(1, types.count { it == OnLineMsgBean.USER_IMG })
        reopenFromCache()
        until { types.contains(OnLineMsgBean.USER_IMG) }
        assertEquals(1, types.count { it == OnLineMsgBean.USER_IMG })
    }

    @Test
    fun endsAndContinuesTheService() {
        start()
        openChat()
        // Ending the service hides the send button, shows the continue button and stores state "2"
        // on the order.
        chat.tap(R.id.july_end_up_service)
        until { chat.findViewById<View>(R.id.july_service_go_on).isShown }
        assertFalse(chat.findViewById<View>(R.id.sendMsg).isShown)
        assertEquals("2", Store.list("serviceWorkOrders").single()["state"])
        // Continuing brings back the end button and the send button.
        chat.tap(R.id.july_service_go_on)
        until { chat.findViewById<View>(R.id.july_end_up_service).isShown && chat.findViewById<View>(R.id.sendMsg).isShown }
        chat.tap(R.id.july_end_up_service)
        until { chat.findViewById<View>(R.id.july_service_go_on).isShown }
        // After the service is ended again, going back shows the order's new state label in my
        // work orders.
        chat.tap(R.id.mNavBack)
        until { broad.page<MyHistoryPaper>().requireView().shows("已处理") }
    }

    @Test
    fun anFaqCardOpensItsAnswer() {
        val id = start()
        // A reply with contenttype 3 and a question_id shows as a card for that question; tapping
        // its bubble opens a dialog with the question and its answer.
        staff("work_id" to id, "contenttype" to 3, "question_id" to 2)
        openChat()
        messages.row("如何绑定手机号").tap(R.id.mBubbleLayout)
        var pop: View? = null
        until { pop = ShadowDialog.getLatestDialog()?.window?.decorView; pop?.shows("如何绑定手机号") == true }
        until { pop!!.findViewById<TextView>(R.id.mContent).text.contains("绑定手机") }
    }

    @Test
    fun theHeaderOpensTheWholeDescription() {
        // The text is repeated 12 times so that the header cannot show it whole and offers its
        // open button.
        val long = "我的账号在充值之后没有收到任何道具，".repeat(12)
        start(long)
        openChat()
        var open: View? = null
        until { open = chat.first { it.id == R.id.main_open_text && it.isShown }; open != null }
        open!!.performClick()
        // The whole text shows in a popup window, and its close button dismisses it.
        until { shadowOf(app).latestPopupWindow?.isShowing == true }
        val pop = shadowOf(app).latestPopupWindow
        assertTrue(pop.contentView.texts(long).isNotEmpty())
        pop.contentView.tap(R.id.main_close_text)
        assertFalse(pop.isShowing)
    }
}

/**
 * Searches in pre-order: the view itself, then each child's subtree in child order. Every view in
 * the tree is visited, and last() gives the final match in that order.
 */
fun View.all(match: (View) -> Boolean): List<View> =
    (if (match(this)) listOf(this) else emptyList()) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(match) } } ?: emptyList())

/**
 * Builds the full list of matches before taking the first, so the result is the first match in
 * that same order.
 */
fun View.first(match: (View) -> Boolean): View? = all(match).firstOrNull()
