package com.caldario.host

import android.content.Context
import com.tencent.mmkv.MMKV
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

/**
 * Host part: MMKV's native library is built for Android only and cannot load on the JVM that runs
 * Robolectric, so the host keeps each MMKV store in memory.
 */
@Implements(MMKV::class)
class ShadowMMKV {
    private val map = HashMap<String, Any?>()

    @Implementation
    fun encode(key: String, value: Boolean): Boolean { map[key] = value; return true }

    @Implementation
    fun decodeBool(key: String, def: Boolean): Boolean = map[key] as Boolean? ?: def

    @Implementation
    fun encode(key: String, value: String?): Boolean { map[key] = value; return true }

    @Implementation
    fun decodeString(key: String): String? = map[key] as String?

    companion object {
        private val stores = HashMap<String, MMKV>()

        @JvmStatic
        @Implementation
        fun initialize(context: Context): String = context.filesDir.absolutePath + "/mmkv"

        @JvmStatic
        @Implementation
        fun mmkvWithID(id: String): MMKV = stores.getOrPut(id) { Shadow.newInstanceOf(MMKV::class.java) }
    }
}
