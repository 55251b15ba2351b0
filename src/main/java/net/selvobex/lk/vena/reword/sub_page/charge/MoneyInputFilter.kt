package net.selvobex.lk.vena.reword.sub_page.charge

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets through an amount of money: digits with at most two decimals, not above max.
 */
class MoneyInputFilter(private val max: Double) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
        if (result.isEmpty()) return null
        return if (Regex("\\d+(\\.\\d{0,2})?").matches(result) && result.toDouble() <= max) null else ""
    }
}
