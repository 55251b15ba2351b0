/*
 * MD5 of the string's UTF-8 bytes. %02x prints each signed byte as its unsigned two-digit hex
 * value.
 */
package net.selvobex.lk.vena.funds.util

import java.security.MessageDigest

object MD5Util {
    /**
     * 32 位小写十六进制 MD5
     */
    @JvmStatic
    fun toMd5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
