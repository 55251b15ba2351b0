package net.selvobex.lk.vena.funds.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding over Base64 text; the key (32 characters: AES-256) and the IV (16) are
 * taken as their bytes.
 */
object ApiCrypter {
    /** Null or empty text gives ""; text that was not encrypted with this key and IV throws. */
    @JvmStatic
    fun decrypt(text: String?, key: String, iv: String): String {
        if (text.isNullOrEmpty()) return ""
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        return String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)))
    }
}
