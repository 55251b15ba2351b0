/*
 * Switches the SDK's language to Traditional Chinese and then to US English. Each time it waits
 * until the application context's resources return the translated no-data string, then checks
 * LKAccording.local. Between the switches, one second of main-looper time passes. The game's
 * player activity is then started again and reads the Chinese string as well.
 */
package net.selvobex.lk.vena.hook

import android.os.Looper
import com.caldario.host.GameRule
import com.caldario.u3d.CaldaRioPlayerActivity
import net.selvobex.lk.vena.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Locale

/** F1: the SDK's texts follow the language the game picks. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    @get:Rule
    val game = GameRule()

    @Test
    fun theSdkTextsFollowTheChosenLanguage() {
        val app = LKAccording.getContext()
        LKAccording.langChinese()
        // The switch takes effect after some delay, so the test polls the resource instead of
        // reading it once.
        GameRule.waitFor { app.getString(R.string.lk_july_state_layout_no_data) == "暂无数据" }
        assertEquals(Locale.TRADITIONAL_CHINESE, LKAccording.local())
        // Runs one second of delayed main-looper work before the restarted activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The app starts again, its screens in the new language.
        assertEquals("暂无数据", game.started<CaldaRioPlayerActivity>().getString(R.string.lk_july_state_layout_no_data))
        LKAccording.langEnglish()
        GameRule.waitFor { app.getString(R.string.lk_july_state_layout_no_data) == "No data" }
        assertEquals(Locale.US, LKAccording.local())
    }
}
