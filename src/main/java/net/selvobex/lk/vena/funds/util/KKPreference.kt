/*
 * Singleton over two MMKV stores, one for boolean flags and one for strings. Each store is opened
 * lazily on first access, so MMKV must be initialised before the first read or write.
 */
package net.selvobex.lk.vena.funds.util

import com.tencent.mmkv.MMKV

/**
 * 持久化存储（MMKV，LKAccording.initvs 中初始化）：App 开关与自定义字符串分两个文件存放
 */
class KKPreference private constructor() {

    private val mAppFlags: MMKV by lazy { MMKV.mmkvWithID("kk_app_flag") }
    private val mAppProfile: MMKV by lazy { MMKV.mmkvWithID("kk_app_profile") }

    fun getAppFlag(key: String, defValue: Boolean): Boolean = mAppFlags.decodeBool(key, defValue)

    fun setAppFlag(key: String, value: Boolean) {
        mAppFlags.encode(key, value)
    }

    /**
     * Returns null for a key that was never stored.
     */
    fun getCustomAppProfile(key: String): String? = mAppProfile.decodeString(key)

    fun addCustomAppProfile(key: String, value: String?) {
        mAppProfile.encode(key, value)
    }

    companion object {
        private val INSTANCE by lazy { KKPreference() }

        @JvmStatic
        fun getInstance(): KKPreference = INSTANCE
    }
}
