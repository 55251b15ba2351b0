/*
 * Drives the top-up history tab and the charge page in a Robolectric run against the local game
 * server that GameRule provides, seeding orders straight into Store's "transferOrders" list. Each
 * test signs in, opens the user centre, switches to menu tab 2 and waits with until for the
 * history page before acting on it. The history is paged, so the tests count rows through the
 * table's data to check a first page of 10 rows and a second that brings the total to 12. The
 * charge test types amounts through the number popup and checks the converted figure and the
 * refusal of an order with no receipt.
 */
package net.selvobex.lk.vena.reword.sub_page.charge

import android.view.View
import android.widget.TextView
import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.table.PageTableData
import com.caldario.host.GameRule
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import gameserver.GameServer
import gameserver.Store
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.reword.menu
import net.selvobex.lk.vena.reword.paper
import net.selvobex.lk.vena.reword.popup
import net.selvobex.lk.vena.reword.string
import net.selvobex.lk.vena.reword.tap
import net.selvobex.lk.vena.reword.text
import net.selvobex.lk.vena.reword.textOf
import net.selvobex.lk.vena.reword.toast
import net.selvobex.lk.vena.reword.type
import net.selvobex.lk.vena.reword.until
import net.selvobex.lk.vena.reword.userCentre
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** U3, U4: the top-up order history and the charge order. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device, so the amounts fit below the header
@Config(qualifiers = "w800dp-h450dp-land")
class ChargeTest {
    @get:Rule
    val game = GameRule()

    /**
     * Counts the rows the table holds across all pages loaded so far. It reads SmartTable's
     * private data field by reflection and casts it to PageTableData. With 12 orders it gives 10
     * after the first page and 12 after one load-more.
     */
    private fun rows(page: View): Int {
        val table = page.findViewById<SmartTable<*>>(R.id.table)
        val data = SmartTable::class.java.getDeclaredField("data").apply { isAccessible = true }.get(table)
        return (data as PageTableData<*>).rows.size
    }

    @Test
    fun theHistoryIsEmptyThenPagedAndItsButtonOpensTheChargeOrder() {
        val uid = game.signedIn().userid!!
        val broad = game.userCentre()
        broad.menu(2)
        val history = broad.paper<StoreExChangeV2Paper>()
        // Waiting for the empty-list text shows that the first, empty answer has arrived before
        // any orders are added.
        until { history.view?.text(string(R.string.lk_july_no_msg)) != null }
        val page = history.requireView()
        assertEquals("Apply for a top-up", page.textOf(R.id.main_apply_order))

        // Seeds twelve orders numbered 9000 to 9011, with it % 3 cycling the status through 0, 1
        // and 2.
        repeat(12) {
            Store.list("transferOrders").add(mutableMapOf("order_id" to "${9000 + it}", "uid" to uid, "create_time" to "2024-05-01 10:${10 + it}",
                "transfer_name" to "GCash", "goods" to "60 diamonds x1", "money" to "55 PHP", "pic" to "receipt.png", "status" to it % 3))
        }
        // Switching to tab 0 and back makes the history load again, now with the seeded orders.
        broad.menu(0)
        broad.menu(2)
        until { rows(page) == 10 }
        // One load-more brings the remaining 2 rows on top of the first page's 10.
        page.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        until { rows(page) == 12 }

        // The apply button leads to the charge page, which is recognised by a transfer method's
        // label.
        page.tap(R.id.main_apply_order)
        until { broad.paper<ChargePaper>().view?.text("GCash") != null }
    }

    @Test
    fun withoutTheServerTheHistorysLoadMoreAndRefreshEndAndNoPageIsSkipped() {
        val uid = game.signedIn().userid!!
        repeat(12) {
            Store.list("transferOrders").add(mutableMapOf("order_id" to "${9000 + it}", "uid" to uid, "create_time" to "2024-05-01 10:${10 + it}",
                "transfer_name" to "GCash", "goods" to "60 diamonds x1", "money" to "55 PHP", "pic" to "receipt.png", "status" to 0))
        }
        val broad = game.userCentre()
        broad.menu(2)
        val history = broad.paper<StoreExChangeV2Paper>()
        // the tab loads its first page again when it shows, if the first answer came before; the
        // rows stand once no first page is loading
        until { runCatching { rows(history.requireView()) }.getOrNull() == 10 && history.requireView().findViewById<View>(R.id.refreshLayout).isShown }
        val page = history.requireView()
        val pull = page.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The users, tokens and orders are copied before the server stops, so they can be written
        // back after it starts again.
        val users = HashMap(Store.users)
        val tokens = HashMap(Store.tokens)
        val orders = ArrayList(Store.list("transferOrders"))
        GameServer.stop()
        // With the server down, the load-more must fail with the not-network toast, read from the
        // custom toast view's text. The layout must also return to RefreshState.None rather than
        // stay loading.
        pull.autoLoadMore()
        val toasts = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        until { toasts.any { it.view?.findViewById<TextView>(R.id.g_base_toast_text)?.text?.toString() == string(R.string.lk_str_not_network) } && pull.state == RefreshState.None }

        GameServer.start(GameRule.PORT)
        Store.users.putAll(users)
        Store.tokens.putAll(tokens)
        Store.list("transferOrders").addAll(orders)
        // Once the server answers again, a load-more still fetches the second page. Reaching 12
        // rows shows the failed attempt did not move the page on.
        pull.autoLoadMore()
        until { rows(page) == 12 && pull.state == RefreshState.None }

        GameServer.stop()
        // A pull-to-refresh with the server down puts the not-network text on the page and again
        // ends in RefreshState.None.
        pull.autoRefresh()
        until { page.text(string(R.string.lk_str_not_network)) != null }
        until { pull.state == RefreshState.None }
    }

    @Test
    fun aTypedAmountIsConvertedAndAnOrderWithoutAReceiptIsRefused() {
        game.signedIn()
        val broad = game.userCentre()
        broad.menu(2)
        val history = broad.paper<StoreExChangeV2Paper>()
        until { history.view?.text("Apply for a top-up") != null }
        history.requireView().tap(R.id.main_apply_order)
        val charge = broad.paper<ChargePaper>()
        until { charge.view?.text("GCash") != null }
        // The description popup shown on opening is closed first with its read button.
        popup<ChargeFragmentDesPop>().tap(R.id.read_over)
        val page = charge.requireView()
        // Before anything is chosen, the page shows the first transfer method's account and the
        // default amount of 55 PHP.
        assertEquals("6222 0210 0000 1234", page.textOf(R.id.account))
        assertEquals("55 PHP", page.textOf(R.id.money))

        // Choosing the other method by its label switches the account shown.
        page.tap("GCash")
        assertEquals("0917 000 1234", page.textOf(R.id.account))
        page.tap("Other amount")
        // An amount of 0 is refused with a toast, and the amount stays 55 PHP.
        popup<NumberInputPop>().type(R.id.mInput, "0")
        popup<NumberInputPop>().tap(R.id.mSureTv)
        until { toast() == "invalid amount" }
        assertEquals("55 PHP", page.textOf(R.id.money))
        page.tap("Other amount")
        val input = popup<NumberInputPop>()
        input.type(R.id.mInput, "1000")
        input.tap(R.id.mSureTv)
        // Typing 1000 gives an amount of 1000 PHP and a converted 18.00 USD.
        until { page.textOf(R.id.to_money) == "18.00 USD" }
        assertEquals("1000 PHP", page.textOf(R.id.money))

        // Handing over with no receipt attached is refused by a toast, and no order reaches the
        // store.
        page.tap(R.id.mHandOver)
        until { toast() == "attach the transfer receipt" }
        assertTrue(Store.list("transferOrders").isEmpty())
    }
}
