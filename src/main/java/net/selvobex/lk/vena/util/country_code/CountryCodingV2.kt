/*
 * Models one country-code entry with a dialing code, a two-letter region code and a display name,
 * plus values for listing and searching it. The flag, "+" code, index letter and name are
 * recomputed from the stored fields on each read. Equality and hashing use only code, locale, en
 * and countryTag.
 */
package net.selvobex.lk.vena.util.country_code

import java.util.Locale
import net.selvobex.lk.vena.util.PinyinConverter

data class CountryCodingV2(
    val code: String,
    val locale: String,
    val en: String,
    var countryTag: String? = "",
    var keyWord: String = "",
    var firstLetter: String = "",
    var mLast: CountryCodingV2? = null,
) {

    val flagUnicode: String get() = localeToEmoji(locale)

    /**
     * encode ==> "+" + code
     */
    val onCode: String get() = "+$code"

    /**
     * The list-index letter is firstLetter upper-cased when the converter reports it English-only,
     * and "#" in every other case.
     */
    val onFirstLetter: String
        get() = if (PinyinConverter.checkIfEnglishOnly(firstLetter)) firstLetter.uppercase(Locale.ROOT)
        else "#"

    private fun localeToEmoji(countryCode: String): String {
        fun getCountryCodeUnsafe(countryCode: String): String {
            //修复英国地区Unicode Emoji 编码异常
            return if (countryCode.lowercase() == "uk") "gb" else countryCode
        }
        // Any locale that is not exactly two characters long gets no flag and returns an empty
        // string.
        if (countryCode.length != 2) {
            return ""
        }
        val upper = getCountryCodeUnsafe(countryCode).uppercase()
        val builder = StringBuilder()
        for (i in upper.indices) {
            // Shifts each letter into the regional indicator range, so "DE" becomes 0x1F1E9 and
            // 0x1F1EA, which render together as one flag.
            builder.appendCodePoint(upper[i].code + 0x1F1A5)
        }
        return builder.toString()
    }

    /**
     * countryName =>
     *  [countryTag] is null or "" ? [en]
     *
     *  [countryTag] not null and not empty, return [countryTag]
     */
    val countryName get() = if (!countryTag.isNullOrEmpty()) countryTag ?: "" else en

    val relatedKeyWord: Collection<String>
        get() = kotlin.run {
            val keys = mutableListOf<String>()
            // Adds each character of the display name that also occurs in keyWord once per
            // matching pair, so repeated letters give repeated entries.
            countryName.forEach { name ->
                keyWord.forEach { key ->
                    if (name == key) keys.add(name.toString())
                }
            }
            keys
        }


    fun compared(mSearchText: String): Boolean {
        // Matches when the search is empty, equals code exactly, or shares any character with
        // countryName, case-sensitively; for example, "x" matches every name that contains "x".
        return mSearchText.isEmpty() || this.code == mSearchText || sharedChars(mSearchText).isNotEmpty()
    }


    private fun sharedChars(mSearchText: String): MutableList<String> {
        val keys = mutableListOf<String>()
        countryName.toCharArray().forEach { name ->
            mSearchText.toCharArray().forEach { key ->
                if (key == name) keys.add(key.toString())
            }
        }
        return keys
    }

    companion object {
        private const val TAG = "CountryCodingV2"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is CountryCodingV2) return false
        // Compares the fields hashCode hashes, so equal entries share a hash.
        return other.code == this.code && other.locale == this.locale && other.en == this.en && other.countryTag == this.countryTag
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + locale.hashCode()
        result = 31 * result + en.hashCode()
        result = 31 * result + (countryTag?.hashCode() ?: 0)
        return result
    }

}
