/*
 * Tests the user centre that LKAccording.floatClick opens over the game. It covers a drawer of
 * four menu items that each show their own fragment, and a profile page with the account, wage,
 * unread badge and cache size. It also covers the account switch, the system message list with
 * paging, and a server token removed mid-session. The UserCentreSteps helpers poll the main looper
 * with until, find fragments nested at any depth, and tap the shown view with a given text or id.
 * Messages go straight into the server's sysMessages list before the screens fetch them.
 */
package net.selvobex.lk.vena.reword

import android.text.format.Formatter
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.caldario.host.GameRule
import com.chad.library.adapter.base.BaseQuickAdapter
import gameserver.Store
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.funds.components.badge_view.QBadgeView
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.util.ACache
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.bag.PresentPackPaper
import net.selvobex.lk.vena.reword.sub_page.charge.StoreExChangeV2Paper
import net.selvobex.lk.vena.reword.sub_page.profile.ProfilePaper
import net.selvobex.lk.vena.reword.sub_page.profile.sys_msg.SysMsgBean
import net.selvobex.lk.vena.reword.sub_page.profile.sys_msg.SysMsgPaper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** U1, U5, U6, U11: the user centre's drawer, the profile page and its header, and a token that expires meanwhile. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land")
class UserCentreTest {
    @get:Rule
    val game = GameRule()

    /**
     * Builds an unread system message for uid, in the map form that the server's sysMessages list
     * stores.
     */
    private fun message(uid: String, title: String) =
        mutableMapOf<String, Any>("uid" to uid, "title" to title, "date" to "2024-05-01 10:00", "content" to "Read me", "read" to false)

    /** The player's user centre with its profile page loaded. */
    private fun profile(nick: String): Pair<PresentPackBroad, ProfilePaper> {
        val broad = game.userCentre()
        val page = broad.paper<ProfilePaper>()
        // The page counts as loaded once a shown view carries the nickname; view stays null until
        // the fragment has created one.
        until { page.view?.text(nick) != null }
        return broad to page
    }

    @Test
    fun eachMenuItemShowsItsPageAndTwoTapsBesideTheDrawerCloseIt() {
        game.signedIn()
        val broad = game.userCentre()
        val drawer = broad.findViewById<DrawerLayout>(R.id.mRootContainer)
        // The centre opens with the drawer out and the profile page visible.
        until { drawer.isDrawerOpen(Gravity.START) && broad.paper<ProfilePaper>().isVisible }
        val menu = broad.findViewById<ViewGroup>(R.id.mMenuList)
        val titles = (0 until menu.childCount).map { menu.getChildAt(it).findViewById<TextView>(R.id.mMenuTitle).text.toString() }
        // The menu lists gifts, service, top up and profile in that order. The profile item at
        // index 3 starts selected.
        assertEquals(listOf(R.string.lk_gift_floating_gift_bag, R.string.lk_gift_floating_service, R.string.lk_gift_floating_charge,
            R.string.lk_gift_floating_profile).map { string(it) }, titles)
        assertTrue(menu.getChildAt(3).isSelected)

        broad.menu(0)
        until { broad.paper<PresentPackPaper>().isVisible }
        assertFalse(broad.paper<ProfilePaper>().isVisible)
        // The selection moves to the tapped item, so exactly one of the two items is selected.
        assertTrue(menu.getChildAt(0).isSelected && !menu.getChildAt(3).isSelected)
        broad.menu(2)
        until { broad.paper<StoreExChangeV2Paper>().isVisible }
        assertFalse(broad.paper<PresentPackPaper>().isVisible)

        broad.window.decorView.tap(R.id.emptyLayout)
        idle(500)
        // One tap beside the drawer is not enough: after half a second the drawer is still open.
        assertTrue(drawer.isDrawerOpen(Gravity.START))
        broad.window.decorView.tap(R.id.emptyLayout)
        // Frames are drawn while polling, because the drawer only slides away as it is drawn; the
        // screen finishes once it has closed.
        until { broad.drawFrame(); broad.isFinishing }
    }

    @Test
    fun profileShowsThePlayerAndUnreadBadgeAndClearsTheCache() {
        val user = game.signedIn()
        Store.list("sysMessages").add(message(user.userid!!, "Welcome"))
        // Writes 4096 characters into ACache so the cache size shown is above zero.
        ACache.get().put("profile-test", "x".repeat(4096))
        val page = profile(user.user!!).second.requireView()
        assertEquals(user.userid, page.textOf(R.id.mInfoUserAccount))
        // A new player's wage reads 0.00USD after the wage label.
        assertEquals(string(R.string.lk_m_user_wage) + "0.00USD", page.textOf(R.id.mInfoWage))
        // single requires exactly one badge on the page, and it is shown because the added message
        // is unread.
        assertTrue(page.views().filterIsInstance<QBadgeView>().single().isShown)

        // The size string is computed again on each call, because the expected text changes once
        // the cache is cleared.
        val size = { Formatter.formatFileSize(LKAccording.getContext(), ACache.get().cacheSize()) }
        assertTrue(page.text(size()) != null && ACache.get().cacheSize() > 0)
        page.tap("Clear cache")
        // After Clear cache, the cache size is zero and the page shows the formatted zero size.
        until { ACache.get().cacheSize() == 0L && page.text(size()) != null }
    }

    @Test
    fun switchingAccountLogsOutTellsTheGameOnceAndCloses() {
        // The nanoTime suffix gives a fresh account name, so the server has no earlier user with
        // it.
        val account = "switch${System.nanoTime() % 100000}"
        game.signedUp(account, "pass1234")
        game.logInThroughGame(account, "pass1234")
        val (broad, page) = profile(account)
        page.requireView().tap(R.id.mAccountSwitch)
        // The switch logs out at once, before the test waits on anything.
        assertTrue(AuthInfo.isLoginOut())
        assertTrue(broad.isFinishing)
        // Only logout events are kept, so the check proves it was sent exactly once.
        assertEquals(listOf("logout"), game.events.filter { it == "logout" })
    }

    @Test
    fun theBellShowsNoMessagesThenTheirPagesOneAfterAnother() {
        val user = game.signedIn()
        val (broad, profile) = profile(user.user!!)
        profile.requireView().tap(R.id.mNotify)
        val empty = broad.paper<SysMsgPaper>()
        until { empty.view?.text(string(R.string.lk_july_no_msg)) != null }
        // Tapping the toolbar leaves the message page, removing its fragment and showing the
        // profile again.
        empty.requireView().tap(R.id.mToolbar)
        until { !empty.isAdded && profile.isVisible }

        repeat(12) { Store.list("sysMessages").add(message(user.userid!!, "Notice $it")) }
        profile.requireView().tap(R.id.mNotify)
        val messages = broad.paper<SysMsgPaper>()
        until { messages.view?.text("Notice 0") != null }
        val list = messages.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as BaseQuickAdapter<SysMsgBean, *>
        // The first fetch brings 10 of the 12 messages. Scrolling to the last row loads the
        // remaining 2, ending with "Notice 11".
        assertEquals(10, adapter.data.size)
        list.scrollToPosition(adapter.itemCount - 1)
        until { adapter.data.size == 12 }
        assertEquals("Notice 11", adapter.data.last().title)
    }

    @Test
    fun aTokenThatExpiresMeanwhileSendsThePlayerToLogInAgain() {
        val user = game.signedIn()
        val (broad, _) = profile(user.user!!)
        // Clearing every server token makes the gifts page request fail as an expired token.
        Store.tokens.clear()
        broad.menu(0)
        until { broad.isFinishing }
        val login = nextStarted()
        // The centre finishes and starts the login screen with out_token as its type. Setting that
        // screen up leaves the player marked as logged out.
        assertEquals(AuthBroad.out_token, login.getStringExtra("type"))
        Robolectric.buildActivity(AuthBroad::class.java, login).setup()
        assertTrue(AuthInfo.isLoginOut())
    }
}
