package net.selvobex.lk.vena.util

import net.sourceforge.pinyin4j.PinyinHelper

object PinyinConverter {
    /**
     * Chinese characters become their first pinyin reading ("中国" gives "zhongguo"), the rest
     * stays as it is.
     */
    @JvmStatic
    fun onConverter(text: String): String = text.map {
        PinyinHelper.toHanyuPinyinStringArray(it)?.firstOrNull()?.filter(Char::isLetter) ?: it.toString()
    }.joinToString("")

    @JvmStatic
    fun checkIfEnglishOnly(text: String): Boolean = text.isNotEmpty() && text.all { it in 'a'..'z' || it in 'A'..'Z' }
}
