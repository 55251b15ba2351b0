package com.caldario

import android.widget.ImageView
import com.caldario.u3d.CaldaRioPlayerActivity
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameStartTest {
    @Test
    fun startsWithSplashOverPlayer() {
        val activity = Robolectric.buildActivity(CaldaRioPlayerActivity::class.java).setup().get()
        val player = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0)
        assertTrue(player is UnityPlayer)
        assertTrue((player as UnityPlayer).getChildAt(0) is ImageView)
    }
}
