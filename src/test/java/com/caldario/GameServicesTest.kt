/*
 * Exercises the Android services the game calls, each against a freshly set-up
 * CaldaRioPlayerActivity under Robolectric. The tests cover app info from WGSystem, a gallery save
 * behind a permission dialog, sound playback and recording, a notification from
 * ChannelPushService, and reading an asset. Results arrive through callbacks or listeners. The
 * tests capture them in local variables and check them after the main looper has been idled to run
 * the posted work.
 */
package com.caldario

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.caldario.and.ChannelPushService
import com.caldario.and.PictureTool
import com.caldario.and.SoundPlayer
import com.caldario.and.SoundRecorder
import com.caldario.sys.WGSystem
import com.caldario.u3d.CaldaRioPlayerActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** G7–G12: what the game asks of the Android side. */
@RunWith(RobolectricTestRunner::class)
class GameServicesTest {
    private lateinit var activity: CaldaRioPlayerActivity
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // setup() takes the activity through create, start and resume, so later permission
        // requests are made through this activity.
        activity = Robolectric.buildActivity(CaldaRioPlayerActivity::class.java).setup().get()
    }

    @Test
    fun deviceAndAppInfo() {
        val system = WGSystem.getInstance()
        assertEquals("CaldaRio", system.appName)
        assertEquals(app.packageName, system.bundleId)
        assertEquals("1.0(1)", system.GetAppVersion(app))
        assertEquals("", system.devOaid)
    }

    private fun picture(): File {
        val file = File(app.cacheDir, "shot.png")
        // Writes a real 8×8 PNG so addToPhoto has a readable image; the gallery copy is later
        // looked up under this same file name.
        FileOutputStream(file).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Drives PictureTool's permission flow to its end and returns what its callback reported, or
     * null if it never called back.
     */
    private fun answerPermission(granted: Boolean): Boolean? {
        var result: Boolean? = null
        PictureTool.requestPhotoPurview { success, _ -> result = success }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // In this flow, tapping the explanation dialog's negative button goes on to ask the system
        // for permission; idling the looper lets that request be made.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0])
        val answer = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Answers with the activity's own request code, so the result is routed back to
        // PictureTool's callback.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(answer))
        return result
    }

    @Test
    fun savesAPictureIntoTheGalleryAfterAskingPermission() {
        assertEquals(true, answerPermission(true))
        var saved: Boolean? = null
        PictureTool.addToPhoto(picture().path) { success, _ -> saved = success }
        assertEquals(true, saved)
        // The copy is looked for in the public DCIM folder under the source file's name, and it
        // must not be empty.
        assertTrue(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "shot.png").length() > 0)
    }

    @Test
    fun refusedPermissionAndUnreadablePictureReportFailure() {
        // Both failure paths report false: a denied permission ends the request flow with false,
        // and a path with no file behind it makes addToPhoto fail.
        assertEquals(false, answerPermission(false))
        var saved: Boolean? = null
        PictureTool.addToPhoto(File(app.cacheDir, "none.png").path) { success, _ -> saved = success }
        assertEquals(false, saved)
    }

    @Test
    fun playsASoundToItsEnd() {
        val uri = "file:///sdcard/voice.amr"
        // Registers a 500 ms clip for this URI with the shadow player, so the clip prepares and
        // completes; one second of looper time is enough to reach its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(uri)), ShadowMediaPlayer.MediaInfo(500, 0))
        var completed = 0
        SoundPlayer.setListener { completed++ }
        SoundPlayer.play(uri)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(1, completed)
        // A path the player cannot open plays nothing.
        SoundPlayer.play("file:///sdcard/none.amr")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // The count stays at 1 because the path was never registered with the shadow player.
        assertEquals(1, completed)
    }

    @Test
    fun recordsVoiceToAFileAndStops() {
        // A blocking queue is used because the recorder reports from its own thread. next() waits
        // up to five seconds for each code and returns null on time-out.
        val codes = LinkedBlockingQueue<Int>()
        var path = ""
        // Code 1 carries the saved file's path in msg; every code is queued in arrival order.
        SoundRecorder.setListener { _, code, msg ->
            if (code == 1) path = msg
            codes += code
        }
        fun next() = codes.poll(5, TimeUnit.SECONDS)
        SoundRecorder.stopRecorder()
        // Stopping while nothing is recording reports -2.
        assertEquals(-2, next())
        // Without RECORD_AUDIO, startRecorder returns false and reports -1.
        assertEquals(false, SoundRecorder.startRecorder())
        assertEquals(-1, next())

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Started at once on the caller's thread, stopped like a queued one.
        assertTrue(SoundRecorder.start())
        SoundRecorder.stopRecorder()
        assertEquals(1, next())
        // startRecorder queues the start on the recorder's thread and reports 0 once it has begun;
        // the stop that follows reports 1.
        assertTrue(SoundRecorder.startRecorder())
        assertEquals(0, next())
        SoundRecorder.stopRecorder()
        assertEquals(1, next())
        assertTrue(path.endsWith("audio/record.amr"))
        // Stopped while the recorder's thread is busy, before the queued start has run: the start
        // runs first, then the stop.
        val busy = CountDownLatch(1)
        // Reads the private static executor by reflection and occupies it with a task that waits
        // on the latch, so the start submitted next cannot run yet.
        val recorderThread = SoundRecorder::class.java.getDeclaredField("mExecutorService").apply { isAccessible = true }
        (recorderThread.get(null) as ExecutorService).submit { busy.await() }
        assertTrue(SoundRecorder.startRecorder())
        SoundRecorder.stopRecorder()
        busy.countDown()
        // Both codes are collected after the latch opens; the order 0, 1 shows the stop waited for
        // the pending start.
        assertEquals(listOf(0, 1), listOf(next(), next()))
    }

    @Test
    fun postsALocalNotification() {
        // The intent carries the extras the service reads: package, notification id, title,
        // message and ticker.
        val intent = Intent(app, ChannelPushService::class.java)
            .putExtra("bundle", app.packageName).putExtra("id", 7)
            .putExtra("title", "体力已满").putExtra("message", "快回来").putExtra("ticker", "体力")
        // create() and then startCommand(0, 1) hands the intent to onStartCommand as a single
        // start.
        Robolectric.buildService(ChannelPushService::class.java, intent).create().startCommand(0, 1)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val posted = shadowOf(manager).getNotification(7)
        assertEquals("体力已满", shadowOf(posted).contentTitle)
        // The channel id is the notification id as text, so id 7 gives "7".
        assertEquals("7", posted.channelId)
    }

    @Test
    fun loadsAnAssetBundleIntoMemory() {
        // The expected bytes come straight from assets, so the whole file must be returned. A
        // missing asset gives an empty array, not null or an exception.
        val expected = app.assets.open("wg_config.properties").readBytes()
        assertArrayEquals(expected, activity.LoadAssetBundleBytes("wg_config.properties"))
        assertEquals(0, activity.LoadAssetBundleBytes("none.bundle").size)
    }
}
