/*
 * Tests the user centre's gifts page against the local server. Claiming Starter pack writes one
 * code to the server's giftCodes list, and the popup shows and copies it. Tapping banner pages
 * opens the SDK's web view, or shows a retry hint when no browser is installed. A second test
 * stops the server to reach the no-network state, restarts it, puts back the users and tokens
 * saved before the stop, and retries the list.
 */
package net.selvobex.lk.vena.reword.sub_page.bag

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClipboardUtils
import com.caldario.host.GameRule
import com.youth.banner.Banner
import gameserver.GameServer
import gameserver.Store
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.menu
import net.selvobex.lk.vena.reword.nextStarted
import net.selvobex.lk.vena.reword.paper
import net.selvobex.lk.vena.reword.popup
import net.selvobex.lk.vena.reword.press
import net.selvobex.lk.vena.reword.row
import net.selvobex.lk.vena.reword.sub_page.profile.ProfilePaper
import net.selvobex.lk.vena.reword.string
import net.selvobex.lk.vena.reword.tap
import net.selvobex.lk.vena.reword.text
import net.selvobex.lk.vena.reword.textOf
import net.selvobex.lk.vena.reword.toast
import net.selvobex.lk.vena.reword.until
import net.selvobex.lk.vena.reword.userCentre
import net.selvobex.lk.vena.web.WebViewBroad
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** U2: gift packs, their codes and banners. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land")
class GiftPackTest {
    @get:Rule
    val game = GameRule()

    @Test
    fun aCodeIsRevealedAndCopiedAndABannerOpensItsPage() {
        game.signedIn()
        // The game background config must be loaded first, because its gamePackageDes text is
        // expected on the page.
        until { LKAccording.getConfigurator().getGameBackground() != null }
        val broad = game.userCentre()
        broad.menu(0)
        val page = broad.paper<PresentPackPaper>().requireView()
        until { page.text("Starter pack") != null }
        assertTrue(page.text(LKAccording.getConfigurator().getGameBackground()!!.gamePackageDes!!) != null)
        // The row holding the pack's title is the one whose get button is tapped.
        page.row("Starter pack").tap(R.id.cs_gb_item_get)
        val pop = popup<PresentPackPop>()
        until { Store.list("giftCodes").isNotEmpty() }
        // single requires that the claim created exactly one code on the server.
        val code = Store.list("giftCodes").single()["code"] as String
        // Once the claim returns, the popup's button shows the copy label filled with the code.
        until { pop.textOf(R.id.cs_gb_item_get) == string(R.string.lk_str_copy_conversion_code_1, code) }
        assertEquals("100 diamonds, 1000 gold", pop.textOf(R.id.cs_gb_dia_info))
        // Tapping the same button again copies the code to the clipboard and shows the copied
        // toast.
        pop.tap(R.id.cs_gb_item_get)
        assertEquals(code, ClipboardUtils.getText().toString())
        assertEquals(string(R.string.lk_july_copy), toast())

        // The banner holds still under the player's finger; its first page opens in the SDK's web view.
        val banner = page.findViewById<Banner<*, *>>(R.id.mBanner)
        until { banner.isShown }
        // Stopping autoplay keeps the banner from moving between setCurrentItem and the tap.
        banner.stop()
        fun tapBanner(position: Int) {
            // Jumps to the page without animation, then waits until ViewPager2's inner
            // RecyclerView has bound a holder for that position.
            banner.setCurrentItem(position, false)
            until { (banner.viewPager2.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position) != null }
            (banner.viewPager2.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)!!
                .itemView.findViewById<View>(R.id.mImage).press()
        }
        tapBanner(1)
        val web = nextStarted()
        assertEquals(WebViewBroad::class.java.name, web.component!!.className)
        // The url extra points at the local server's bannerPage with id=1 among its query
        // parameters.
        assertTrue(web.getStringExtra("url")!!.matches(Regex("http://127\\.0\\.0\\.1:\\d+/bannerPage\\?.*id=1.*")))
        // The second opens in a browser, and this device has none.
        tapBanner(2)
        // The second banner goes to a browser, and with none installed the retry hint is shown.
        assertEquals(string(R.string.lk_str_url_error_and_retry_hint), toast())
    }

    @Test
    fun withoutTheServerTheListSaysNoNetworkAndRetryLoadsIt() {
        game.signedIn()
        val broad = game.userCentre()
        until { broad.paper<ProfilePaper>().view?.text("Clear cache") != null }
        // Copies are taken before the stop, so the signed-in user and token can be put back after
        // the restart.
        val users = HashMap(Store.users)
        val tokens = HashMap(Store.tokens)
        GameServer.stop()
        broad.menu(0)
        val page = broad.paper<PresentPackPaper>().requireView()
        until { page.text(string(R.string.lk_str_not_network)) != null }

        GameServer.start(GameRule.PORT)
        // Restores the saved users and tokens so the retried request is accepted.
        Store.users.putAll(users)
        Store.tokens.putAll(tokens)
        page.tap(R.id.g_base_state_retry)
        // The retry reloads the list, and it shows packs again.
        until { page.text("VIP pack") != null }
    }
}
