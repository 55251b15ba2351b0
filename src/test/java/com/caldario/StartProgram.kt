package com.caldario

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.caldario.host.GameRule
import com.caldario.issue.WGChannelAgent
import com.caldario.u3d.CaldaRioPlayerActivity
import gameserver.GameServer
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.hook.LKAccording
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): Android's part as the host plays it. Starts the server stand-in,
 * launches the game's activity under Robolectric, does what the Unity side does first (the agent's
 * initialize(), then login("")), and saves a picture of each screen shown under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
class StartProgram {
    private val dir = File("target/screens").apply { mkdirs() }

    private fun save(view: View, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        settle(view)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${File(dir, "$name.png").absolutePath}")
    }

    /** Ends the views' enter animations: the host draws no frames, so they would stay at their first one. */
    private fun settle(view: View) {
        view.clearAnimation()
        if (view is ViewGroup) for (i in 0 until view.childCount) settle(view.getChildAt(i))
    }

    @Test
    fun start() {
        GameServer.start(18080)
        val activity = Robolectric.buildActivity(CaldaRioPlayerActivity::class.java).setup().visible().get()
        save(activity.window.decorView, "1-game-start")
        WGChannelAgent.getInstance().initialize()
        save(activity.window.decorView, "2-sdk-started")
        val app = RuntimeEnvironment.getApplication()
        GameRule.waitFor { LKAccording.getConfigurator().getGameBackground() != null }
        WGChannelAgent.getInstance().login("")
        val login = Robolectric.buildActivity(AuthBroad::class.java, shadowOf(app).nextStartedActivity).setup().visible().get()
        save(login.window.decorView, "3-login")
        GameServer.stop()
    }
}
