/*
 * Each key is a file whose first line is the expiry in epoch milliseconds and whose remaining text
 * is the value. Reading an entry that is expired or has an unparseable first line deletes the file
 * and returns null.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.uitl

import net.selvobex.lk.vena.hook.LKAccording
import java.io.File

/**
 * Strings kept in files under the cache folder, each until its time runs out.
 */
class TiktokACache private constructor(private val mDir: File) {

    fun put(key: String, value: String, saveTimeSeconds: Int) {
        // For example, 60 seconds saved at time t gives a first line of t + 60000. The Long
        // multiply keeps large durations from overflowing Int.
        File(mDir, key).writeText("${System.currentTimeMillis() + saveTimeSeconds * 1000L}\n$value")
    }

    fun getAsString(key: String): String? {
        val file = File(mDir, key)
        if (!file.exists()) return null
        val text = file.readText()
        if (System.currentTimeMillis() > (text.substringBefore('\n').toLongOrNull() ?: 0)) {
            file.delete()
            return null
        }
        return text.substringAfter('\n')
    }

    companion object {
        private var mInstance: TiktokACache? = null

        fun getInstance(): TiktokACache = mInstance
            ?: TiktokACache(File(LKAccording.getContext().cacheDir, "TiktokACache").apply { mkdirs() }).also { mInstance = it }
    }
}
