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
import java.util.concurrent.TimeUnit

/** G7–G12: what the game asks of the Android side. */
@RunWith(RobolectricTestRunner::class)
class GameServicesTest {
    private lateinit var activity: CaldaRioPlayerActivity
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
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
        FileOutputStream(file).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun answerPermission(granted: Boolean): Boolean? {
        var result: Boolean? = null
        PictureTool.requestPhotoPurview { success, _ -> result = success }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0])
        val answer = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(answer))
        return result
    }

    @Test
    fun savesAPictureIntoTheGalleryAfterAskingPermission() {
        assertEquals(true, answerPermission(true))
        var saved: Boolean? = null
        PictureTool.addToPhoto(picture().path) { success, _ -> saved = success }
        assertEquals(true, saved)
        assertTrue(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "shot.png").length() > 0)
    }

    @Test
    fun refusedPermissionAndUnreadablePictureReportFailure() {
        assertEquals(false, answerPermission(false))
        var saved: Boolean? = null
        PictureTool.addToPhoto(File(app.cacheDir, "none.png").path) { success, _ -> saved = success }
        assertEquals(false, saved)
    }

    @Test
    fun playsASoundToItsEnd() {
        val uri = "file:///sdcard/voice.amr"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(uri)), ShadowMediaPlayer.MediaInfo(500, 0))
        var completed = 0
        SoundPlayer.setListener { completed++ }
        SoundPlayer.play(uri)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(1, completed)
    }

    @Test
    fun recordsVoiceToAFileAndStops() {
        val codes = mutableListOf<Int>()
        var path = ""
        var started = CountDownLatch(1)
        val stopped = CountDownLatch(1)
        SoundRecorder.setListener { _, code, msg ->
            codes += code
            if (code == 0) started.countDown()
            if (code == 1) { path = msg; stopped.countDown() }
        }
        SoundRecorder.stopRecorder()
        assertEquals(listOf(-2), codes)
        assertEquals(false, SoundRecorder.startRecorder())
        assertEquals(listOf(-2, -1), codes)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        assertTrue(SoundRecorder.startRecorder())
        assertTrue(started.await(5, TimeUnit.SECONDS))
        SoundRecorder.stopRecorder()
        assertTrue(stopped.await(5, TimeUnit.SECONDS))
        assertTrue(path.endsWith("audio/record.amr"))
    }

    @Test
    fun postsALocalNotification() {
        val intent = Intent(app, ChannelPushService::class.java)
            .putExtra("bundle", app.packageName).putExtra("id", 7)
            .putExtra("title", "体力已满").putExtra("message", "快回来").putExtra("ticker", "体力")
        Robolectric.buildService(ChannelPushService::class.java, intent).create().startCommand(0, 1)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val posted = shadowOf(manager).getNotification(7)
        assertEquals("体力已满", shadowOf(posted).contentTitle)
        assertEquals("7", posted.channelId)
    }

    @Test
    fun loadsAnAssetBundleIntoMemory() {
        val expected = app.assets.open("wg_config.properties").readBytes()
        assertArrayEquals(expected, activity.LoadAssetBundleBytes("wg_config.properties"))
    }
}
