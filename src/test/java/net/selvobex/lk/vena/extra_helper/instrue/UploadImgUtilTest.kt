/*
 * Checks UploadImgUtil's upload path against the test game server. A signed-in player passes it a
 * list of local paths and a coroutine scope, and the callback receives the names the server
 * stored. The first test expects only the three existing files to reach the server's
 * "serviceFiles" list, in input order. The large JPEG must be shrunk, with output left under the
 * cache's LuBanImage folder, while the small JPEG and the GIF go up byte for byte. The second test
 * strips "info" from the upload answer and expects an empty name list.
 */
package net.selvobex.lk.vena.extra_helper.instrue

import com.caldario.host.GameRule
import com.example.game.network.fuel_helper.FuelHelper
import gameserver.Store
import kotlinx.coroutines.MainScope
import okhttp3.Interceptor
import okhttp3.ResponseBody.Companion.toResponseBody
import net.selvobex.lk.vena.reword.sub_page.service.mediaFile
import net.selvobex.lk.vena.reword.sub_page.service.until
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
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
        // "/missing.jpg" has no file, so four paths go in and three uploads are expected. The
        // callback sets names, which until polls.
        UploadImgUtil.getInstance().onUploadImg(app, listOf(large.path, small.path, gif.path, "/missing.jpg"), MainScope()) { names = it }
        until { names != null }

        val files = Store.list("serviceFiles")
        assertEquals(files.map { it["file_name"] }, names)
        assertEquals(3, files.size)
        val sent = files.map { it["bytes"] as ByteArray }
        // The large picture sent must be under half its file length, which shows it was compressed
        // before upload.
        assertTrue(sent[0].size < large.length() / 2)
        assertTrue(File(app.cacheDir, "LuBanImage").list()!!.isNotEmpty())
        assertArrayEquals(small.readBytes(), sent[1])
        assertArrayEquals(gif.readBytes(), sent[2])
        assertTrue(names!![2].endsWith(".gif"))
    }

    @Test
    fun anAnswerWithoutItsInfoFailsThatPictureAndTheCallerHearsOfTheRest() {
        game.signedIn()
        // Only answers whose path ends in /imagesUpload are rewritten: data.info is removed and
        // the body is rebuilt with the original content type.
        val noInfo = Interceptor { chain ->
            chain.proceed(chain.request()).let { answer ->
                if (!chain.request().url.encodedPath.endsWith("/imagesUpload")) answer
                else answer.newBuilder().body(JSONObject(answer.body!!.string()).apply { getJSONObject("data").remove("info") }.toString().toResponseBody(answer.body!!.contentType())).build()
            }
        }
        FuelHelper.getInstance().withInterceptor(noInfo)
        // The interceptor goes on the FuelHelper instance from getInstance(), so the finally block
        // takes it off again; otherwise later uploads in the run would get the stripped answer.
        try {
            var names: List<String>? = null
            UploadImgUtil.getInstance().onUploadImg(app, listOf(mediaFile("small.jpg", 40).path), MainScope()) { names = it }
            until { names != null }
            // With its only picture failing, the callback still runs, with an empty list.
            assertEquals(emptyList<String>(), names)
        } finally {
            (FuelHelper.getInstance().getInterceptors() as MutableList).remove(noInfo)
        }
    }
}
