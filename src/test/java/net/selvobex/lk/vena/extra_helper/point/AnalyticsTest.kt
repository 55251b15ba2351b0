/*
 * Registers Adjust token lists on AnalyticsEventAid, then fires a role creation, two recharges and
 * a login. It then reads what the Firebase shadow and Adjust's TRACKED list recorded. Firebase
 * keeps the events in call order with their bundles, and Adjust keeps the token each event name
 * maps to when it is sent.
 */
package net.selvobex.lk.vena.extra_helper.point

import com.adjust.sdk.Adjust
import com.caldario.host.GameRule
import com.caldario.host.ShadowFirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** F6: the SDK's events reach Firebase and Adjust with the names and values the code sends. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @get:Rule
    val game = GameRule()

    @Test
    fun eventsReachFirebaseAndAdjust() {
        val firebase = ShadowFirebaseAnalytics.events.apply { clear() }
        Adjust.TRACKED.clear()
        val aid = AnalyticsEventAid.instance
        aid.addAdjustGameAppEventList(listOf(AdjustTokenBean("create_game_role", "tok1"), AdjustTokenBean("purchase", "tok2")))
        // A later list changes the tokens of names already known and adds new names.
        aid.addAdjustGameAppEventList(listOf(AdjustTokenBean("purchase", "tok3"), AdjustTokenBean("login", "tok4")))
        game.agent.reportCreateRole("""{"role_id":"r1"}""")
        aid.recharge("order7", "9.99", "yxpay")
        // "abc" is not a number; with only three Firebase events and three Adjust tokens expected,
        // this recharge reaches neither.
        aid.recharge("order8", "abc", "yxpay")
        aid.inLogin()

        assertEquals(listOf("create_game_role", "purchase", "login"), firebase.map { it.first })
        val purchase = firebase[1].second!!
        assertEquals(listOf(9.99, "yxpay", "USD"), listOf(purchase.get("value"), purchase.get("content_type"), purchase.get("currency")))
        assertEquals(true, firebase[2].second!!.get("success"))
        // create_game_role keeps tok1 from the first list, while purchase uses tok3 from the
        // second, so a later list wins for a name it repeats.
        assertEquals(listOf("tok1", "tok3", "tok4"), Adjust.TRACKED.map { it.eventToken })
        assertEquals("order7 9.99 USD", Adjust.TRACKED[1].let { "${it.orderId} ${it.revenue} ${it.currency}" })
    }
}
