package net.selvobex.lk.vena.util.crash

import com.caldario.host.GameRule
import net.selvobex.lk.vena.util.KKUtil
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** F5: once the SDK has started, an uncaught exception's text is kept and can be read back. */
@RunWith(RobolectricTestRunner::class)
class CrashTest {
    @get:Rule
    val game = GameRule()

    @Test
    fun anUncaughtExceptionIsSavedAndReadBack() {
        val text = "boom ${System.nanoTime()}"
        Thread({ throw IllegalStateException(text) }, "worker").apply { start() }.join()
        val saved = KKUtil.getCrashInfo()
        assertTrue(saved, saved.contains("thread worker") && saved.contains("IllegalStateException: $text"))
    }
}
