/*
 * Signs in and opens the user centre on its profile page, then stops the game server. System
 * messages are opened from the profile header's notify button, so the first load fails and
 * LoadingLayout shows the no-network text. After the server is restarted and its data restored,
 * the retry button must reload the list, now holding one message, and hide the state view.
 */
package net.selvobex.lk.vena.funds.ui.paper

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldario.host.GameRule
import gameserver.GameServer
import gameserver.Store
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.frame
import net.selvobex.lk.vena.funds.header
import net.selvobex.lk.vena.funds.list.ls.KBaseQuickAdapter
import net.selvobex.lk.vena.funds.page
import net.selvobex.lk.vena.funds.settle
import net.selvobex.lk.vena.funds.top
import net.selvobex.lk.vena.funds.until
import net.selvobex.lk.vena.funds.userCentre
import net.selvobex.lk.vena.reword.sub_page.profile.ProfilePaper
import net.selvobex.lk.vena.reword.sub_page.profile.sys_msg.SysMsgPaper
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A SimpleListPaper (the user centre's system messages; its paging and empty tip are in UserCentreTest): failure and retry. */
@RunWith(RobolectricTestRunner::class)
class ListPaperTest {
    @get:Rule
    val game = GameRule()

    @Test
    fun networkDownShowsTheErrorAndRetryLoadsTheList() {
        val uid = game.signedIn().userid!!
        val centre = game.userCentre(profile = true)
        // The server's users and tokens are copied before the stop and put back after the restart,
        // so the player's session still matches the server's data.
        val users = HashMap(Store.users)
        val tokens = HashMap(Store.tokens)
        GameServer.stop()
        centre.frame.page<ProfilePaper>().header.findViewById<View>(R.id.mNotify).performClick()
        settle()
        val paper = centre.top as SysMsgPaper
        val loading = paper.requireView().findViewById<LoadingLayout>(R.id.mLoading)
        until { loading.findViewById<TextView>(R.id.g_base_state_text)?.text == centre.getString(R.string.lk_str_not_network) }

        GameServer.start(GameRule.PORT)
        Store.users.putAll(users)
        Store.tokens.putAll(tokens)
        // A single unread message for this uid, so the retry must show exactly one row.
        Store.list("sysMessages").add(hashMapOf("uid" to uid, "title" to "notice", "date" to "2024-05-01", "content" to "text", "read" to false))
        loading.findViewById<View>(R.id.g_base_state_retry).performClick()
        val adapter = paper.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter as KBaseQuickAdapter<*>
        until { adapter.data.size == 1 }
        // The state text's parent being GONE shows that the retry left the error state.
        assertEquals(View.GONE, (loading.findViewById<View>(R.id.g_base_state_text).parent as View).visibility)
    }
}
