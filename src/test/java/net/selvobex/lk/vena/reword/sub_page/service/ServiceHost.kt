package net.selvobex.lk.vena.reword.sub_page.service

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore.MediaColumns
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.caldario.host.GameRule
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.example.qiwan_sdk_album.utils.AlbumUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.bean.AlbumFile
import net.selvobex.lk.vena.album.ui.AlbumPaper
import net.selvobex.lk.vena.reword.PresentPackBroad
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import kotlin.random.Random

/** Runs the main looper, moving its clock on (polls, popups' animations), until the condition holds. */
fun until(seconds: Int = 20, condition: () -> Boolean) = GameRule.waitFor(seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    condition()
}

/**
 * The service centre as the game opens it: y_onKef for a signed-in player. The taps' debounce times
 * earlier tests left (on their own clocks, which restart with each test) are dropped first.
 */
fun GameRule.serviceCentre(): PresentPackBroad {
    (DebouncingUtils::class.java.getDeclaredField("KEY_MILLIS_MAP").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    agent.reserve("""{"y_type":"y_onKef"}""")
    return started()
}

fun <T : Fragment> FragmentManager.find(type: Class<T>): T? =
    fragments.filterIsInstance(type).lastOrNull() ?: fragments.firstNotNullOfOrNull { it.childFragmentManager.find(type) }

/** The newest page of this type once its view is up. */
inline fun <reified T : Fragment> FragmentActivity.page(): T {
    var found: T? = null
    until { found = supportFragmentManager.find(T::class.java); found?.view != null }
    return found!!
}

fun View.texts(text: String): List<TextView> = when {
    this is TextView && this.text.toString() == text -> listOf(this)
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts(text) }
    else -> emptyList()
}

/** The view showing this text on screen. */
fun View.withText(text: String): TextView? = texts(text).firstOrNull { it.isShown }

fun View.shows(text: String) = withText(text) != null

fun View.tap(id: Int) {
    findViewById<View>(id).performClick()
    until { true }
}

/** The list's row that shows this text. */
fun RecyclerView.row(text: String): View {
    until { (0 until childCount).any { getChildAt(it).shows(text) } }
    return (0 until childCount).map { getChildAt(it) }.first { it.shows(text) }
}

val RecyclerView.rows: List<*> get() = (adapter as BaseQuickAdapter<*, *>).data

/** A finger pulling this view down (dy > 0) or up. */
fun View.drag(dy: Float) {
    until { true }
    val x = width / 2f
    val y = if (dy > 0) 5f else height - 5f
    val t = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    for (i in 1..10) dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0))
    dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0))
    until { true }
}

/** The text of the last toast shown (the SDK's toasts are custom views). */
fun lastToast(): String = (ShadowToast.getLatestToast()?.view as? ViewGroup)?.let { v ->
    (0 until v.childCount).mapNotNull { (v.getChildAt(it) as? TextView)?.text?.toString() }.joinToString()
} ?: ""

/** A work order the signed-in player sent, through the SDK's network layer; its work_id. */
fun workOrder(content: String, media: String = ""): String {
    var id: String? = null
    post("/serviceWorkOrderAdd").addParam("content", content).addParam("media", media).asyncJsonString {
        successRaw { id = JSONObject(it).getJSONObject("info").get("work_id").toString() }
        failure { throw AssertionError(it.msg) }
    }
    until { id != null }
    return id!!
}

/** The staff side answering a work order through the server's staff reply route. */
fun staff(vararg params: Pair<String, Any>): JSONObject = JSONObject(
    URL("http://127.0.0.1:${GameRule.PORT}/serviceWorkOrderReply?" + params.joinToString("&") {
        it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8")
    }).readText()
)

/** A camera picture (noise, so it is large and compresses) or a video in the app's files. */
fun mediaFile(name: String, size: Int = 400): File = File(RuntimeEnvironment.getApplication().filesDir, name).apply {
    if (name.endsWith(".mp4")) writeBytes(Random.nextBytes(size * 1024)) else outputStream().use { out ->
        val random = Random(name.hashCode())
        Bitmap.createBitmap(IntArray(size * size) { random.nextInt() or (0xff shl 24) }, size, size, Bitmap.Config.ARGB_8888)
            .compress(Bitmap.CompressFormat.JPEG, 100, out)
    }
}

/** The host's media store (authority "media"): it lists these files, as a phone's gallery does. */
class MediaStoreHost : ContentProvider() {
    override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
        val video = uri.toString().contains("video")
        return MatrixCursor(projection).apply {
            files.filter { it.name.endsWith(".mp4") == video }.forEach { f ->
                addRow(projection!!.map {
                    when (it) {
                        MediaColumns.DATA -> f.path
                        MediaColumns.BUCKET_DISPLAY_NAME -> "Camera"
                        MediaColumns.MIME_TYPE -> if (video) "video/mp4" else "image/jpeg"
                        MediaColumns.DATE_ADDED -> f.lastModified() / 1000
                        MediaColumns.SIZE -> f.length()
                        else -> 1000
                    }
                })
            }
        }
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        val files = mutableListOf<File>()

        /** The gallery holds these files and the player lets the SDK read it. */
        fun hold(vararg media: File) {
            files.clear()
            files += media
            Robolectric.setupContentProvider(MediaStoreHost::class.java, "media")
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*AlbumUtils.permissions())
        }
    }
}

/** The player picks this file in the album the SDK opened, and confirms. */
fun FragmentActivity.pick(file: File) {
    val album = page<AlbumPaper>()
    val list = album.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
    var at = -1
    until { at = list.rows.indexOfFirst { (it as AlbumFile).path == file.path }; at >= 0 }
    val adapter = list.adapter as BaseQuickAdapter<*, *>
    until { list.findViewHolderForAdapterPosition(at + adapter.headerLayoutCount) != null }
    list.findViewHolderForAdapterPosition(at + adapter.headerLayoutCount)!!.itemView.tap(R.id.albumChecked)
    album.requireView().tap(R.id.mCheckItemTextView)
}
