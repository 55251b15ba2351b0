/*
 * Checks how CaldaRioPlayerActivity starts up and relays events. The one-time setup builds a
 * UnityPlayer with a splash ImageView and prepares the channel agent and screen info. Lifecycle,
 * focus and key callbacks reach listeners registered with ActManager, and the back key becomes the
 * agent's onExit. One shared listener appends each callback's name to events. It is unregistered
 * after every test so that later tests record nothing.
 */
package com.caldario

import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import com.alien.screen.DeviceInfo
import com.caldario.and.ActManager
import com.caldario.and.DefaultActListener
import com.caldario.issue.DefaultWGChannelAgent
import com.caldario.issue.WGChannelAgent
import com.caldario.issue.WGChannelListener
import com.caldario.u3d.CaldaRioPlayerActivity
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** G1: the game's activity starts the player with the splash, sets up once and forwards its lifecycle. */
@RunWith(RobolectricTestRunner::class)
class GameStartTest {
    /**
     * Callback names in arrival order, compared as one whole list in the lifecycle test.
     */
    private val events = mutableListOf<String>()
    /**
     * The value onKeyDown returns; it is set true only around the key press that must be consumed.
     */
    private var consume = false
    private val listener = object : DefaultActListener() {
        override fun onCreate(savedInstanceState: Bundle?) { events += "create" }
        override fun onStart() { events += "start" }
        override fun onResume() { events += "resume" }
        override fun onPause() { events += "pause" }
        override fun onStop() { events += "stop" }
        override fun onDestroy() { events += "destroy" }
        override fun onWindowFocusChanged(hasFocus: Boolean) { events += "focus $hasFocus" }
        override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean { events += "key $keyCode"; return consume }
    }

    @After
    fun tearDown() = ActManager.unregisterListener(listener)

    @Test
    fun startsThePlayerFullScreenWithTheSplashOver() {
        // The one-time setup runs again here, as at the game's first start (earlier tests' screens may differ).
        ActManager::class.java.getDeclaredField("isInit").apply { isAccessible = true }.set(null, false)
        val activity = Robolectric.buildActivity(CaldaRioPlayerActivity::class.java).setup().get()
        // The content view's first child is the UnityPlayer, and the splash is the player's first
        // child until start-up finishes.
        val player = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as UnityPlayer
        assertTrue(player.getChildAt(0) is ImageView)
        assertTrue(WGChannelAgent.getInstance() is DefaultWGChannelAgent)
        // DeviceInfo's width is taken from this activity's display metrics during setup.
        assertEquals(activity.resources.displayMetrics.widthPixels, DeviceInfo.getInstance().screenWidth)
    }

    @Test
    fun forwardsEveryLifecycleCallbackToTheListeners() {
        ActManager.registerListener(listener)
        Robolectric.buildActivity(CaldaRioPlayerActivity::class.java).setup()
            .windowFocusChanged(true).pause().stop().destroy()
        assertEquals(listOf("create", "start", "resume", "focus true", "pause", "stop", "destroy"), events)
    }

    @Test
    fun aKeyIsConsumedWhenAListenerTakesIt() {
        ActManager.registerListener(listener)
        val activity = Robolectric.buildActivity(CaldaRioPlayerActivity::class.java).setup().get()
        consume = true
        // The true result comes from the listener consuming the key; consume is reset at once so
        // later calls return false.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        consume = false
        assertTrue(events.contains("key ${KeyEvent.KEYCODE_VOLUME_UP}"))
    }

    @Test
    fun backAsksTheGameToExit() {
        val activity = Robolectric.buildActivity(CaldaRioPlayerActivity::class.java).setup().get()
        var exits = 0
        // A listener that only counts onExit; the other callbacks do nothing.
        WGChannelAgent.getInstance().setEventListener(object : WGChannelListener {
            override fun onInitialized(success: Boolean) {}
            override fun onLogin(args: String?) {}
            override fun onLogout() {}
            override fun onPayCallback(success: Boolean, info: String?) {}
            override fun onExit() { exits++ }
            override fun onReserve(info: String?) {}
        })
        // Back goes through onKeyDown with no ActManager listener registered, and the agent's exit
        // callback fires exactly once.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, exits)
        // Removes the listener so the agent singleton carries nothing into later tests.
        WGChannelAgent.getInstance().setEventListener(null)
    }
}
