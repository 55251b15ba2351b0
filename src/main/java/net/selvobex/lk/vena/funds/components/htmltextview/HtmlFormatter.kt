/*
 * Parses the builder's HTML in legacy mode with no tag handler; a null string gives empty text.
 */
package net.selvobex.lk.vena.funds.components.htmltextview

import android.text.Html
import android.text.Spanned

object HtmlFormatter {
    /**
     * HTML 转为可显示的文字，图片由 builder 的 imageGetter 提供
     */
    @JvmStatic
    fun formatHtml(builder: HtmlFormatterBuilder): Spanned =
        Html.fromHtml(builder.html ?: "", Html.FROM_HTML_MODE_LEGACY, builder.imageGetter, null)
}
