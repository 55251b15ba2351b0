/*
 * Runs the SDK's album picker over an in-test media store and checks what the pages that open it
 * receive. MediaStoreHost answers media queries from a static row list. gallery fills that list,
 * registers the provider, and grants or denies the album permissions, while picture writes real
 * PNG files for the rows. chargeSlots walks from the user centre to the charge page's picture
 * slots, openAlbum opens the picker from the first slot, and cell waits until a file's grid cell
 * is bound. The tests pick a receipt and upload it, switch folders and use the preview, handle a
 * refused permission and an empty gallery, and send a chat video.
 */
package net.selvobex.lk.vena.album

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore.MediaColumns
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import com.caldario.host.GameRule
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.qiwan_sdk_album.utils.AlbumUtils
import gameserver.Store
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.bean.AlbumFile
import net.selvobex.lk.vena.album.bean.AlbumFolder
import net.selvobex.lk.vena.album.ui.AlbumFolderPaper
import net.selvobex.lk.vena.album.ui.AlbumPanel
import net.selvobex.lk.vena.album.ui.AlbumPaper
import net.selvobex.lk.vena.album.ui.AlbumPreviewPaper
import net.selvobex.lk.vena.album.ui.AlbumVideoPreviewPaper
import net.selvobex.lk.vena.reword.PresentPackBroad
import net.selvobex.lk.vena.reword.idle
import net.selvobex.lk.vena.reword.menu
import net.selvobex.lk.vena.reword.nextStarted
import net.selvobex.lk.vena.reword.paper
import net.selvobex.lk.vena.reword.papers
import net.selvobex.lk.vena.reword.popup
import net.selvobex.lk.vena.reword.string
import net.selvobex.lk.vena.reword.sub_page.charge.ChargeFragmentDesPop
import net.selvobex.lk.vena.reword.sub_page.charge.ChargePaper
import net.selvobex.lk.vena.reword.sub_page.charge.StoreExChangeV2Paper
import net.selvobex.lk.vena.reword.tap
import net.selvobex.lk.vena.reword.text
import net.selvobex.lk.vena.reword.textOf
import net.selvobex.lk.vena.reword.until
import net.selvobex.lk.vena.reword.userCentre
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import cn.jzvd.Jzvd
import android.widget.ListView
import net.selvobex.lk.vena.reword.sub_page.service.MediaStoreHost as ChatMedia
import net.selvobex.lk.vena.reword.sub_page.service.mediaFile
import net.selvobex.lk.vena.reword.sub_page.service.row
import net.selvobex.lk.vena.reword.sub_page.service.page
import net.selvobex.lk.vena.reword.sub_page.service.serviceCentre
import net.selvobex.lk.vena.reword.sub_page.service.workOrder
import net.selvobex.lk.vena.reword.sub_page.service.ServiceV2Paper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.OnLinePaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.MyHistoryPaper
import java.io.File

/** L1, L2 and U4's receipt: the album as the SDK's pages open it, over the host's media store. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
class AlbumTest {
    /**
     * broad is set by chargeSlots, or by the video test, before the album helpers read it.
     */
    @get:Rule val game = GameRule()
    private lateinit var broad: PresentPackBroad

    /** The host's media store (authority "media"): a row for each file the device lists. */
    class MediaStoreHost : ContentProvider() {
        /**
         * Builds a cursor with the requested columns from each row whose kind matches the URI. A
         * row counts as video when its MIME type starts with video, and a URI asks for video when
         * its path contains video. A column that a row lacks is filled with 0, so an image row
         * asked for a duration gives 0.
         */
        override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(projection).apply {
                rows.filter { (it[MediaColumns.MIME_TYPE] as String).startsWith("video") == uri.path!!.contains("video") }
                    .forEach { row -> addRow(projection!!.map { row[it] ?: 0 }) }
            }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        /**
         * The list is static, so the provider instance that Robolectric creates and the test share
         * the same rows.
         */
        companion object { val rows = mutableListOf<Map<String, Any>>() }
    }

    /** The device's gallery lists these files, and the player has let the SDK read it (or not). */
    private fun gallery(vararg files: Map<String, Any>, permitted: Boolean = true) {
        // Clearing first keeps files from an earlier call out of the new gallery.
        MediaStoreHost.rows.clear()
        MediaStoreHost.rows += files
        // Registers the provider under the authority media, so queries to that authority reach
        // query above.
        Robolectric.setupContentProvider(MediaStoreHost::class.java, "media")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Grants or denies exactly the permissions that AlbumUtils lists for the album.
        if (permitted) app.grantPermissions(*AlbumUtils.permissions()) else app.denyPermissions(*AlbumUtils.permissions())
    }

    private fun picture(name: String, colour: Int, folder: String, added: Long): Map<String, Any> {
        val file = File(RuntimeEnvironment.getApplication().filesDir, name)
        // Writes a 64 by 64 PNG filled with one colour, so a pixel read from a shown cover tells
        // which file was loaded.
        file.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // DATE_ADDED decides the order: with 200 and 100, the receipt is listed before the older
        // picture.
        return mapOf(MediaColumns.DATA to file.path, MediaColumns.BUCKET_DISPLAY_NAME to folder, MediaColumns.MIME_TYPE to "image/png",
            MediaColumns.DATE_ADDED to added, MediaColumns.SIZE to file.length())
    }

    private val Map<String, Any>.path get() = this[MediaColumns.DATA] as String

    /**
     * Returns the view of the current AlbumPaper, and fails if that fragment is not there.
     */
    private val album get() = broad.paper<AlbumPaper>().requireView()
    private val grid: RecyclerView get() = album.findViewById(R.id.mRecyclerView)
    private val RecyclerView.rows: List<*> get() = (adapter as BaseQuickAdapter<*, *>).data
    private val RecyclerView.paths get() = rows.map { (it as AlbumFile).path }
    /**
     * Stays true while any AlbumPanel fragment remains in the activity, so the tests use it to
     * tell when the picker has closed.
     */
    private val albumOpen get() = papers(broad.supportFragmentManager).any { it is AlbumPanel }

    /** The grid's cell that shows this file. */
    private fun cell(file: Map<String, Any>): View {
        // A RecyclerView only has view holders for laid-out positions, so this waits until the
        // file is listed and its position is bound.
        until { grid.paths.contains(file.path) && grid.findViewHolderForAdapterPosition(grid.paths.indexOf(file.path)) != null }
        return grid.findViewHolderForAdapterPosition(grid.paths.indexOf(file.path))!!.itemView
    }

    /** The charge page as the player opens it (user centre, top up, apply), its description read; its picture slots. */
    private fun chargeSlots(): RecyclerView {
        game.signedIn()
        broad = game.userCentre()
        // Opens the top-up history page from the user centre's menu, and the following waits let
        // each page load its server data before it is tapped.
        broad.menu(2)
        val history = broad.paper<StoreExChangeV2Paper>()
        until { history.view?.text("Apply for a top-up") != null }
        history.requireView().tap(R.id.main_apply_order)
        until { broad.paper<ChargePaper>().view?.text("GCash") != null }
        // The charge page first shows a description popup, which has to be read over before the
        // form can be used.
        popup<ChargeFragmentDesPop>().tap(R.id.read_over)
        val list = broad.paper<ChargePaper>().requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Scrolls to the last item so that the picture-slot row is laid out and its inner list
        // gets children.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        until { broad.paper<ChargePaper>().view?.findViewById<RecyclerView>(R.id.mImageLs)?.childCount ?: 0 > 0 }
        return broad.paper<ChargePaper>().requireView().findViewById(R.id.mImageLs)
    }

    /**
     * Clicks the pick button in the first slot, which opens the album.
     */
    private fun RecyclerView.openAlbum() = getChildAt(0).findViewById<View>(R.id.my_send_issue_pic).performClick()

    @Test
    fun theChargePageSendsTheReceiptPickedInTheAlbum() {
        val old = picture("old.png", Color.BLUE, "Camera", 100)
        val receipt = picture("receipt.png", Color.RED, "Screenshots", 200)
        gallery(old, receipt)
        val slots = chargeSlots()
        slots.openAlbum()

        // Newest first: the receipt, added later, heads the grid.
        until { grid.paths == listOf(receipt.path, old.path) }
        val cover = cell(receipt).findViewById<ImageView>(R.id.bg_cover)
        // The cover loads asynchronously, and once its bitmap drawable arrives, pixel (1, 1) must
        // be red, the receipt's colour.
        until { cover.drawable is GlideBitmapDrawable }
        assertEquals(Color.RED, (cover.drawable as GlideBitmapDrawable).bitmap.getPixel(1, 1))
        cell(receipt).tap(R.id.albumChecked)
        // The charge page allows one picture, so checking a second one shows the limit toast and
        // leaves that picture unchecked.
        cell(old).tap(R.id.albumChecked)
        assertEquals("最多选1", ShadowToast.getTextOfLatestToast())
        assertFalse((grid.rows[1] as AlbumFile).isChecked)
        assertEquals(string(R.string.lk_album_selector, "1/1"), album.textOf(R.id.mCheckItemTextView))
        album.tap(R.id.mCheckItemTextView)
        until { !albumOpen }
        // Confirming closes the album and puts the picked file in the first slot.
        assertEquals(receipt.path, (slots.rows[0] as AlbumFile?)?.path)

        broad.paper<ChargePaper>().requireView().tap(R.id.mHandOver)
        until { Store.list("transferOrders").isNotEmpty() }
        val upload = Store.list("serviceFiles").single()
        // The single upload holds the receipt's bytes unchanged, and the top-up order refers to it
        // by the uploaded file name.
        assertArrayEquals(File(receipt.path).readBytes(), upload["bytes"] as ByteArray)
        assertEquals(upload["file_name"], Store.list("transferOrders")[0]["pic"])
    }

    @Test
    fun aFolderIsChosenAndThePreviewUnchecksThenConfirms() {
        val old = picture("cat.png", Color.BLUE, "Camera", 100)
        val receipt = picture("bill.png", Color.RED, "Screenshots", 200)
        gallery(old, receipt)
        val slots = chargeSlots()
        slots.openAlbum()
        until { grid.paths.size == 2 }

        album.tap(R.id.albumFolderLayout)
        val folders = broad.paper<AlbumFolderPaper>().requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // The folder list is expected to hold three entries at positions 0 to 2, and Camera is
        // found by name rather than by position.
        until { folders.findViewHolderForAdapterPosition(2) != null }
        val camera = (0..2).first { (folders.rows[it] as AlbumFolder).name == "Camera" }
        folders.findViewHolderForAdapterPosition(camera)!!.itemView.tap(R.id.albumFolderSelector)
        // Choosing Camera leaves only the picture filed there.
        until { grid.paths == listOf(old.path) }
        assertEquals("Camera", album.findViewById<View>(R.id.albumFolderLayout).textOf(R.id.albumFolderName))

        cell(old).tap(R.id.albumChecked)
        album.tap(R.id.mPreViewTextView)
        val preview = broad.paper<AlbumPreviewPaper>().requireView()
        until { preview.isShown }
        broad.window.decorView.run { draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))) } // a frame: the pager reports its page
        assertEquals(string(R.string.lk_album_preview_title, "1/1"), preview.textOf(R.id.mToolbar))
        // Unchecking in the preview drops the count to 0/1, and going back to the grid shows the
        // same count.
        preview.tap(R.id.mCheckBox)
        assertEquals(string(R.string.lk_album_selector, "0/1"), preview.textOf(R.id.mCheckItemTextView))
        preview.tap(R.id.mToolbar)
        until { album.isShown }
        assertEquals(string(R.string.lk_album_selector, "0/1"), album.textOf(R.id.mCheckItemTextView))

        // Once checked again, the file is confirmed from the preview itself, which closes the
        // album.
        cell(old).tap(R.id.albumChecked)
        album.tap(R.id.mPreViewTextView)
        until { broad.paper<AlbumPreviewPaper>().view?.isShown == true }
        broad.paper<AlbumPreviewPaper>().requireView().tap(R.id.mCheckItemTextView)
        until { !albumOpen }
        assertEquals(old.path, (slots.rows[0] as AlbumFile?)?.path)
    }

    @Test
    fun aRefusedPermissionClosesTheAlbumAndAnEmptyAlbumSaysSo() {
        // Sets up a gallery with no files and the album permissions denied.
        gallery(permitted = false)
        val slots = chargeSlots()
        slots.openAlbum()
        until { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        // The album asks for permission through an activity of its own, so the test builds that
        // activity from the started intent and answers its request.
        val intent = nextStarted()
        @Suppress("UNCHECKED_CAST")
        val ask = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        val request = shadowOf(ask).lastRequestedPermission
        // Marks each requested permission as one whose rationale should be shown, before the
        // request is answered.
        request.requestedPermissions.forEach { shadowOf(ask.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        // -1 is PackageManager.PERMISSION_DENIED, so every requested permission is refused, and
        // the album then closes.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
        until { !albumOpen }

        // An empty gallery, this time with permission granted.
        gallery()
        idle(1000)
        slots.openAlbum()
        until { album.text(string(R.string.lk_album_no_img)) != null }
        // With nothing to pick, the empty-album text shows and the confirm button is hidden.
        assertFalse(album.findViewById<View>(R.id.mCheckItemTextView).isShown)
    }

    @Test
    fun aChatVideoIsPreviewedPlayingThenSent() {
        val video = mediaFile("clip.mp4", 64)
        // The clip goes into the media store used by the service tests' helpers.
        ChatMedia.hold(video)
        game.signedIn()
        // The test opens the first row of the support history list, so a work order is made first.
        workOrder("充值没有到账")
        broad = game.serviceCentre()
        broad.page<ServiceV2Paper>().requireView().findViewById<RecyclerView>(R.id.mRecyclerView).row("在线客服").performClick()
        val orders = broad.page<MyHistoryPaper>().requireView().findViewById<ListView>(R.id.mListView)
        until { orders.adapter.count > 0 && orders.childCount > 0 }
        orders.performItemClick(orders.getChildAt(0), 0, 0)
        until { broad.page<OnLinePaper>().view?.findViewById<View>(R.id.sendMsg)?.isShown == true }
        broad.page<OnLinePaper>().requireView().tap(R.id.july_up_load_video_v1)

        // cell reads only the DATA path, so a map with just that entry is enough to find the
        // video's cell.
        cell(mapOf(MediaColumns.DATA to video.path)).tap(R.id.albumChecked)
        album.tap(R.id.mPreViewTextView)
        // The preview counts as playing once the current Jzvd player's source is the video's path.
        until { Jzvd.CURRENT_JZVD?.jzDataSource?.currentUrl == video.path }
        val preview = broad.paper<AlbumVideoPreviewPaper>().requireView()
        assertEquals(string(R.string.lk_album_preview_title, "1/1"), preview.textOf(R.id.mToolbar))
        preview.tap(R.id.mCheckItemTextView)
        // Confirming sends the video into the chat: the server's chat record with contenttype 2
        // shows that it arrived, and by then the album has closed.
        until { Store.list("serviceChats").any { it["contenttype"] == "2" } }
        assertFalse(albumOpen)
    }
}
