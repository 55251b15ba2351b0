/*
 * Wraps one item view and looks up child views by id on every call, with no caching. The setters
 * return the holder so calls can chain inside convert.
 */
package net.selvobex.lk.vena.funds.components.xview.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.selvobex.lk.vena.funds.util.netUrl

class XQuickViewHolder(val itemView: View) {

    /**
     * V is only inferred at the call site. Asking for the wrong view type fails where the result
     * is used as that type, not inside this method.
     */
    fun <V : View> getView(viewId: Int): V = itemView.findViewById(viewId)

    fun getTextView(viewId: Int): TextView = getView(viewId)

    fun setText(viewId: Int, text: CharSequence?) = apply { getTextView(viewId).text = text }

    fun setImgNet(viewId: Int, url: String) = apply { getView<ImageView>(viewId).netUrl(url) }

    fun setOnClickListener(viewId: Int, listener: View.OnClickListener) = apply { getView<View>(viewId).setOnClickListener(listener) }
}
