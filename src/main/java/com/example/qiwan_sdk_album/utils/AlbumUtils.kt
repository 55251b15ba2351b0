/*
 * Builds the album's runtime permission list by API level, checks whether all of it is granted,
 * and reads raw resources as text. permissions() and isPermissionGranted() both branch on
 * isTiramisu() and reuse externalStorage(), so they stay aligned. On API 33 and above they cover
 * the three media permissions plus camera and audio; below that, the two storage permissions plus
 * camera and audio.
 */
package com.example.qiwan_sdk_album.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

object AlbumUtils {


    fun permissions(): Array<String> {
        return if (isTiramisu()) {
            // API 33 and above request the media permissions together with the camera and audio
            // set.
            tiramisuPermissions() + externalStorage()
        } else {
            externalStorage()
        }
    }

    fun tiramisuPermissions() = arrayOf(
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VIDEO,
        Manifest.permission.READ_MEDIA_AUDIO,
    )


    private fun externalStorage(): Array<String> {
        return arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            // API 33 and above no longer grant the storage pair; the media permissions replace it.
        ).filter { !isTiramisu() || !it.endsWith("_EXTERNAL_STORAGE") }.toTypedArray()
    }


    fun isPermissionGranted(activity: Activity): Boolean {
        return if (isTiramisu()) {
            // Media permissions are checked first, and if any is denied the result is false
            // without checking camera or audio.
            val storageManaged = tiramisuPermissions().all {
                ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
            }
            if (storageManaged) {
                checkPermission(activity, externalStorage().toList()).isEmpty()
            } else false
        } else {
            checkPermission(activity, externalStorage().toList()).isEmpty()
        }
    }

    fun getJsonFromRaw(context: Context, rawId: Int): String {
        // An unknown rawId throws from openRawResource before the try, so that error reaches the
        // caller.
        val stream = context.resources.openRawResource(rawId)
        val isr = InputStreamReader(stream, StandardCharsets.UTF_8)
        val bufferedReader = BufferedReader(isr)
        val sb = StringBuilder()
        try {
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                sb.append(line)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                bufferedReader.close()
                isr.close()
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return sb.toString()
    }


    private fun checkPermission(
        activity: Activity, permissions: Collection<String>,
    ): MutableList<String> {
        // Denied permissions are collected in input order; an empty result, including for empty
        // input, means all are granted.
        val denied = mutableListOf<String>()
        for (permission in permissions) {
            val result =
                ContextCompat.checkSelfPermission(activity, permission)
            if (result != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission)
            }
        }
        return denied
    }


    fun isTiramisu() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}
