/*
 * Turns a base64 PNG or JPEG data URL into an image file in the app's cache directory and reports
 * the outcome through an OnDownloadListener. Callers take the shared instance, chain setUrl and
 * setListener, then call download. download sends data URLs to downloadData, which strips the
 * prefix, decodes the bytes, re-encodes them as a bitmap and writes the file. Each file written
 * this way is recorded so deleteTargetFile can remove it later.
 */
package net.selvobex.lk.vena.extra_helper.trade.ui

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Base64
import android.webkit.URLUtil

import com.blankj.utilcode.util.FileUtils

import java.io.File
import java.io.FileOutputStream

import net.selvobex.lk.vena.hook.LKAccording

class DownloadUtil private constructor() {

    private var mListener: OnDownloadListener? = null
    private var mUrl: String = ""
    private val base64Png = "data:image/png;base64,"
    private val base64Jpeg = "data:image/jpeg;base64,"
    /**
     * Holds only files that were fully written, since a file is added after the success callback;
     * deleteTargetFile walks this list.
     */
    private val mTargetFileList: MutableList<File> = mutableListOf()

    companion object {
        private var mDownloadUtil: DownloadUtil? = null
        // Creates the instance on the first call and returns that same instance afterwards, so the
        // URL, listener and file list carry over from one use to the next.
        fun getInstance(): DownloadUtil {
            return mDownloadUtil ?: DownloadUtil().apply {
                mDownloadUtil = this
            }
        }
    }

    fun download() {
        // An empty URL returns silently, with no listener callback.
        if (mUrl.isEmpty()) return
        if (URLUtil.isDataUrl(mUrl)) {
            downloadData()
        } else {
            // A URL that is not a data URL is reported as a success with a null file, because
            // nothing is saved for it.
            mListener?.onDownloadSuccess(null)
        }
    }

    // Decodes a base64 PNG/JPEG data URL and writes the image into the cache directory.
    private fun downloadData() {
        // Data URLs of any other image type fall through with no callback at all.
        if (mUrl.startsWith(base64Png) || mUrl.startsWith(base64Jpeg)) {
            val data: String = if (mUrl.startsWith(base64Png)) {
                mUrl.replace(base64Png, "")
            } else {
                mUrl.replace(base64Jpeg, "")
            }

            // A payload that is not base64 is told as a failed download.
            val decode = try {
                Base64.decode(data, Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                mListener?.onDownloadFailed()
                return
            }
            val fileName = if (mUrl.startsWith(base64Png)) {
                "${System.currentTimeMillis()}.png"
            } else {
                "${System.currentTimeMillis()}.jpeg"
            }
            val file = File(getDiskCacheDir(), fileName)
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(file)
                // If the bytes are not an image, bitmap is null and the compress call below
                // throws, which the catch turns into onDownloadFailed.
                val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                val format = if (mUrl.startsWith(base64Png)) {
                    Bitmap.CompressFormat.PNG
                } else {
                    Bitmap.CompressFormat.JPEG
                }
                // The image is re-encoded at quality 100 instead of writing the decoded bytes
                // directly; PNG ignores the quality value.
                bitmap.compress(format, 100, fos)
                fos.flush()
                mListener?.onDownloadSuccess(file)
                mTargetFileList.add(file)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                mListener?.onDownloadFailed()
            } finally {
                try {
                    fos?.close()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // Prefers the external cache dir unless external storage is unmounted and removable.
    private fun getDiskCacheDir(): File {
        val application: Application = LKAccording.getContext()
        val cachePath: File? =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                application.externalCacheDir
            } else {
                application.cacheDir
            }
        // externalCacheDir can be null when external storage is unavailable, so the internal cache
        // is the fallback.
        return cachePath ?: application.cacheDir
    }

    fun setListener(mListener: OnDownloadListener): DownloadUtil {
        this.mListener = mListener
        return this
    }

    fun setUrl(mUrl: String): DownloadUtil {
        this.mUrl = mUrl
        return this
    }

    fun deleteTargetFile() {
        for (file: File in mTargetFileList) {
            FileUtils.delete(file)
        }
    }
}
