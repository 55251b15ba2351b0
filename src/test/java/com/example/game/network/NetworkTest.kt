/*
 * Drives the network layer's post().asyncJsonString against the local game server that GameRule
 * runs, and checks the HttpResult each case yields. A refused request gives a failure carrying the
 * server's code and message, a dead server gives a cancellation, and a destroyed activity gets no
 * callback at all. Every request goes through answer, which blocks the test thread until the
 * callback has filled in the result.
 */
package com.example.game.network

import com.caldario.host.GameRule
import com.example.game.network.callback.HttpResult
import com.example.game.network.callback.ParamsEncrypt
import com.example.game.network.callback.cancel
import com.example.game.network.ext.post
import com.example.game.network.fuel_helper.FuelHelper
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import java.time.Duration

/** The network layer's answers other than success: refused, not found, no server, no screen to take it. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    @get:Rule
    val game = GameRule()

    /**
     * Returns the one result handed to the callback; the !! relies on waitFor returning only after
     * the callback has set it.
     */
    private fun answer(path: String, showLoading: Boolean = false): HttpResult<String> {
        var result: HttpResult<String>? = null
        post(path).asyncJsonString(game.activity, showLoading) { result = it }
        GameRule.waitFor { result != null }
        return result!!
    }

    @Test
    fun refusedAnswersComeBackAsFailureWithTheServersCodeAndMessage() {
        val fuel = FuelHelper.getInstance()
        val signed = fuel.getParamsEncrypt()!!
        // Params changed after signing, as on the way: the server refuses the signature.
        fuel.setParamsEncrypt(object : ParamsEncrypt {
            // Signs the params first and then appends gameid, so the request carries a value that
            // the signature does not cover.
            override fun onEncrypt(url: String, param: Map<String, Any>) = signed.onEncrypt(url, param)!! + ("gameid" to "1002")
        })
        val refused = try {
            answer("/gameConfig", showLoading = true)
        } finally {
            // Puts the real signer back even if the request throws, so the later requests in this
            // test are signed as usual.
            fuel.setParamsEncrypt(signed)
        }
        // toString joins the code and the message with a colon, here 403 and the server's message;
        // raw stays null on a failure.
        assertEquals("403:bad sign", refused.failure.toString())
        assertNull(refused.raw)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The loader's spinner stopped with its dialog: no tick is left queued.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
        // An unknown path comes back as a 404 failure, while the same /gameConfig call, now
        // properly signed, succeeds with the server's JSON in raw.
        assertEquals(404, answer("/noSuchPath").failure!!.code)
        assertTrue(answer("/gameConfig").raw!!.contains("\"companyInformation\":\"LK Game Co., Ltd.\""))
    }

    @Test
    fun withTheServerDownTheRequestIsCancelled() {
        GameServer.stop()
        val result = answer("/gameConfig")
        var cancelled = false
        // cancel runs its block only for a cancelled result, and such a result carries no failure,
        // so a dead server is not reported as an error.
        result.cancel { cancelled = true }
        assertTrue(cancelled)
        assertNull(result.failure)
    }

    @Test
    fun anAnswerForAClosedScreenIsDropped() {
        var answered = false
        post("/gameConfig").asyncJsonString(game.activity) { answered = true }
        // The activity is destroyed before the answer can arrive, and the sleep gives the server
        // time to reply, so the callback would have run by now had the answer not been dropped.
        game.controller.pause().stop().destroy()
        Thread.sleep(500)
        GameRule.waitFor { true }
        assertFalse(answered)
    }
}
