/*
 * Holds the HTML and image getter for HtmlFormatter. The setters return the builder so calls can
 * be chained, and both fields are read-only from outside.
 */
package net.selvobex.lk.vena.funds.components.htmltextview

import android.text.Html

class HtmlFormatterBuilder {
    var html: String? = null
        private set
    var imageGetter: Html.ImageGetter? = null
        private set

    fun setHtml(html: String?) = apply { this.html = html }

    fun setImageGetter(imageGetter: Html.ImageGetter?) = apply { this.imageGetter = imageGetter }
}
