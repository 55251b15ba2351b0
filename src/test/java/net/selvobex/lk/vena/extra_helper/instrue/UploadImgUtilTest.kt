package net.selvobex.lk.vena.extra_helper.instrue

import com.caldario.host.GameRule
import gameserver.Store
import kotlinx.coroutines.MainScope
import net.selvobex.lk.vena.reword.sub_page.service.mediaFile
import net.selvobex.lk.vena.reword.sub_page.service.until
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** C12: pictures compressed (Luban) and uploaded one by one for the caller, which gets the server's names. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UploadImgUtilTest {
    @get:Rule val game = GameRule()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun compressesLargePicturesAndUploadsWhatItCan() {
        game.signedIn()
        val large = mediaFile("large.jpg", 600)
        val small = mediaFile("small.jpg", 40)
        val gif = File(app.filesDir, "moving.gif").apply { writeBytes(large.readBytes()) }
        var names: List<String>? = null
        UploadImgUtil.getInstance().onUploadImg(app, listOf(large.path, small.path, gif.path, "/missing.jpg"), MainScope()) { names = it }
        until { names != null }

        val files = Store.list("serviceFiles")
        assertEquals(files.map { it["file_name"] }, names)
        assertEquals(3, files.size)
        val sent = files.map { it["bytes"] as ByteArray }
        assertTrue(sent[0].size < large.length() / 2)
        assertTrue(File(app.cacheDir, "LuBanImage").list()!!.isNotEmpty())
        assertArrayEquals(small.readBytes(), sent[1])
        assertArrayEquals(gif.readBytes(), sent[2])
        assertTrue(names!![2].endsWith(".gif"))
    }
}
