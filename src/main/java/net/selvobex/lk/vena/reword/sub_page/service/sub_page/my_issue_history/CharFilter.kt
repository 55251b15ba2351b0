package net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history

import android.text.InputFilter

object CharFilter {
    /**
     * Drops line breaks (\n, \r) from what is typed or pasted, so a work order is one paragraph.
     */
    fun lineBreakFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val text = source.subSequence(start, end)
        text.filterNot { it == '\n' || it == '\r' }.takeIf { it.length != text.length }
    }
}
