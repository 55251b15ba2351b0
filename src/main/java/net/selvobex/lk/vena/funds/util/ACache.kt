/*
 * File cache in one directory, one file per key, named by the key's MD5 so that any key becomes a
 * valid file name. Strings are stored as text; drawables are stored as PNG and decoded back into
 * BitmapDrawables. A later put under the same key overwrites the file whatever its type. get()
 * creates the instance on first use.
 */
package net.selvobex.lk.vena.funds.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import java.io.File

/**
 * 文件缓存（cache 目录下 ACache）：字符串与图片，文件名为 key 的 MD5
 */
class ACache private constructor(private val mDir: File) {

    private fun file(key: String) = File(mDir, MD5Util.toMd5(key))

    fun put(key: String, value: String) {
        file(key).writeText(value)
    }

    fun getAsString(key: String): String? = file(key).takeIf { it.exists() }?.readText()

    fun put(key: String, value: Drawable) {
        // Drawables with no intrinsic size, such as colour drawables, cannot become a bitmap here,
        // so nothing is written for them.
        if (value.intrinsicWidth <= 0 || value.intrinsicHeight <= 0) return
        file(key).outputStream().use { value.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Returns null when the file is missing or does not decode as an image, for example a string
     * stored under the same key.
     */
    fun getDrawable(key: String): Drawable? = file(key).takeIf { it.exists() }
        ?.let { BitmapFactory.decodeFile(it.path) }
        ?.let { BitmapDrawable(LuContext.getContext().resources, it) }

    fun cacheSize(): Long = mDir.listFiles()?.sumOf { it.length() } ?: 0

    fun clear() {
        mDir.listFiles()?.forEach { it.delete() }
    }

    companion object {
        private var mCache: ACache? = null

        @JvmStatic
        fun get(): ACache = mCache
            ?: ACache(File(LuContext.getContext().cacheDir, "ACache").apply { mkdirs() }).also { mCache = it }
    }
}
