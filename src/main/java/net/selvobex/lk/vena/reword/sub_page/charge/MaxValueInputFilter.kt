/*
 * Builds the text the edit would produce and keeps the edit only if that text is all digits and
 * not above max.
 */
package net.selvobex.lk.vena.reword.sub_page.charge

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets through a whole number not above max.
 */
class MaxValueInputFilter(private val max: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
        if (result.isEmpty()) return null
        // Returning "" drops the typed input and null keeps it. Digits too long for a Long count
        // as Long.MAX_VALUE and are refused.
        return if (Regex("\\d+").matches(result) && (result.toLongOrNull() ?: Long.MAX_VALUE) <= max) null else ""
    }
}
