/*
 * Binds each picture URL string to the row's mImg view through the holder's setImgNet.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.xview.adapter.CommAdapter
import net.selvobex.lk.vena.funds.components.xview.adapter.XQuickViewHolder

/**
 * The work order's pictures in the chat header.
 */
class HeaderTwoExtraAdapter(context: Context, layoutId: Int) : CommAdapter<String>(context, layoutId) {

    override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {
        // A null item is passed on as an empty string rather than skipped.
        holder?.setImgNet(R.id.mImg, item ?: "")
    }
}
