/*
 * Checks that a reserve of type y_onKef from a signed-in game opens the service centre. The agent
 * receives the JSON, the next started activity is built as a PresentPackBroad, and the test waits
 * until that activity's ServiceV2Paper is visible.
 */
package com.caldario

import com.caldario.host.GameRule
import net.selvobex.lk.vena.reword.PresentPackBroad
import net.selvobex.lk.vena.reword.paper
import net.selvobex.lk.vena.reword.sub_page.service.ServiceV2Paper
import net.selvobex.lk.vena.reword.until
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** G6's y_onKef: the game's customer-service call. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land")
class CustomerServiceCallTest {
    @get:Rule
    val game = GameRule()

    @Test
    fun theGamesServiceReserveOpensTheServiceCentre() {
        game.signedIn()
        game.agent.reserve("""{"y_type":"y_onKef"}""")
        val broad = game.started<PresentPackBroad>()
        until { broad.paper<ServiceV2Paper>().isVisible }
    }
}
