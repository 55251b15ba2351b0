/*
 * Two tests on the user centre's fragments. The first opens the centre on its service page and
 * checks that the hidden profile page shows no 0.00 wage until menu 3 shows it. Showing that page
 * again after the server's money changes must not reload it. The second taps the third service
 * row, which starts IssuePaper as a top-level fragment that hides the frame. Back then closes the
 * search panel inside it first, then removes it, then finishes the centre.
 */
package net.selvobex.lk.vena.funds.ui.paper

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldario.host.GameRule
import gameserver.Store
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.frame
import net.selvobex.lk.vena.funds.header
import net.selvobex.lk.vena.funds.menu
import net.selvobex.lk.vena.funds.page
import net.selvobex.lk.vena.funds.settle
import net.selvobex.lk.vena.funds.tap
import net.selvobex.lk.vena.funds.top
import net.selvobex.lk.vena.funds.until
import net.selvobex.lk.vena.funds.userCentre
import net.selvobex.lk.vena.reword.sub_page.profile.ProfilePaper
import net.selvobex.lk.vena.reword.sub_page.service.ServiceV2Paper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.IssuePaper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Papers in a KBaseBroad (the user centre): lazy load when first shown, start() handed to the outer paper, Back to the top paper. */
@RunWith(RobolectricTestRunner::class)
class PaperTest {
    @get:Rule
    val game = GameRule()

    @Test
    fun aHiddenPageLoadsWhenFirstShownAndOnlyOnce() {
        val uid = game.signedIn().userid!!
        val frame = game.userCentre(profile = false).frame
        val wage = frame.page<ProfilePaper>().header.findViewById<TextView>(R.id.mInfoWage)
        assertFalse(wage.text.contains("0.00"))
        frame.menu(3)
        until { wage.text.contains("0.00") }
        // Sets the stored money to 12.50; if the page reloaded on its second showing, the wage
        // would stop showing 0.00.
        Store.users[uid]!!["money"] = "12.50"
        frame.menu(1)
        frame.menu(3)
        assertTrue(wage.text.contains("0.00"))
    }

    @Test
    fun aPageStartedFromASubPageCoversTheCentreAndBackGoesToTheTopPaperFirst() {
        game.signedIn()
        val centre = game.userCentre(profile = false)
        val frame = centre.frame
        frame.page<ServiceV2Paper>().requireView().findViewById<RecyclerView>(R.id.mRecyclerView).tap(2)
        settle()
        val faq = centre.top as IssuePaper
        // No parent fragment: the issue page sits in the activity's own fragment manager, not
        // inside the frame's.
        assertNull(faq.parentFragment)
        assertTrue(frame.isHidden)
        // Typing a search term opens one panel in mContainer, which the first Back then closes.
        faq.requireView().findViewById<EditText>(R.id.mSearchTv).setText("充值")
        val panels = faq.requireView().findViewById<ViewPanelRootView>(R.id.mContainer)
        assertEquals(1, panels.childCount)

        centre.onBackPressed()
        settle()
        assertEquals(0, panels.childCount)
        assertSame(faq, centre.top)
        centre.onBackPressed()
        settle()
        assertFalse(faq.isAdded)
        assertFalse(frame.isHidden)
        assertFalse(centre.isFinishing)
        centre.onBackPressed()
        assertTrue(centre.isFinishing)
    }
}
