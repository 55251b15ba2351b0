package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.widget.ImageView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.xview.adapter.CommAdapter
import net.selvobex.lk.vena.funds.components.xview.adapter.XQuickViewHolder
import net.selvobex.lk.vena.funds.util.netUrl

/**
 * Every picture of the work order in the header's popup; each load is logged by position.
 */
class HeaderTwoPopExtraAdapter(context: Context, layoutId: Int) : CommAdapter<String>(context, layoutId) {

    override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {
        holder?.getView<ImageView>(R.id.mImg).netUrl(item ?: "", PopImageLoadCallback(position))
    }
}
