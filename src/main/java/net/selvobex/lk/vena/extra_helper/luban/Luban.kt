package net.selvobex.lk.vena.extra_helper.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 图片压缩: each loaded picture is scaled down to at most 1280 px on its longer side and saved in the
 * target directory as a JPEG (a PNG with setFocusAlpha(true), which keeps transparency). A picture
 * the filter refuses, or of at most ignoreBy KB, is handed back as it is. The work runs on a
 * background thread, and the listener hears once per picture on the main thread.
 */
class Luban private constructor(private val context: Context) {

    private val mPaths = mutableListOf<String>()
    private var mIgnoreBy = 100
    private var mTargetDir: String? = null
    private var mFocusAlpha = false
    private var mFilter: ((String) -> Boolean)? = null
    private var mListener: OnCompressListener? = null

    companion object {
        private const val MAX_SIDE = 1280

        fun with(context: Context) = Luban(context)
    }

    fun load(path: String) = apply { mPaths.add(path) }

    /** Size in KB at or under which a picture is not compressed. */
    fun ignoreBy(size: Int) = apply { mIgnoreBy = size }

    fun setTargetDir(targetDir: String) = apply { mTargetDir = targetDir }

    fun setFocusAlpha(focusAlpha: Boolean) = apply { mFocusAlpha = focusAlpha }

    /** Returns true for the paths to compress. */
    fun filter(filter: (String) -> Boolean) = apply { mFilter = filter }

    fun setCompressListener(listener: OnCompressListener) = apply { mListener = listener }

    fun launch() {
        val main = Handler(Looper.getMainLooper())
        mPaths.forEach { path ->
            main.post { mListener?.onStart() }
            Thread {
                try {
                    val file = compress(path)
                    main.post { mListener?.onSuccess(file) }
                } catch (e: Throwable) {
                    main.post { mListener?.onError(e) }
                }
            }.start()
        }
    }

    private fun compress(path: String): File {
        val source = File(path)
        if (mFilter?.invoke(path) == false || source.length() <= mIgnoreBy * 1024L) {
            return source
        }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2
        }
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IOException("not a picture: $path")
        val target = File(mTargetDir ?: context.cacheDir.path, "${System.nanoTime()}${if (mFocusAlpha) ".png" else ".jpg"}")
        FileOutputStream(target).use {
            bitmap.compress(if (mFocusAlpha) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 60, it)
        }
        bitmap.recycle()
        return target
    }
}
