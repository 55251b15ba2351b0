/*
 * Banner adapter that turns banner beans into full-size image pages. Callers replace the whole
 * data set with addAll. Each bound page loads its bean's image address into its ImageView, and a
 * click on that image reports the bean to one optional listener.
 */
package net.selvobex.lk.vena.reword.sub_page.bag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.youth.banner.adapter.BannerAdapter

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.netUrl
import net.selvobex.lk.vena.reword.sub_page.bag.bean.PresentPackBannerBean

class PresentPackHeaderAdapter(datas: List<PresentPackBannerBean>, val context: Context) : BannerAdapter<PresentPackBannerBean, PresentPackHeaderAdapter.GiftBagHeaderViewHolder>(datas) {

    private var mItemClick: ItemClick? = null

    /**
     * Fetched once from the context's system service and reused for every page.
     */
    private var layoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): GiftBagHeaderViewHolder {
        val view = layoutInflater?.inflate(R.layout.lk_gift_bag_fragment_header_list_item, parent, false) ?: View(context)
        // Each page fills the banner in both width and height.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return GiftBagHeaderViewHolder(view)
    }

    class GiftBagHeaderViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        val imageView : ImageView = view.findViewById(R.id.mImage)
    }

    /**
     * Clears the list before adding, so each call replaces the list; null input leaves it empty.
     * notifyDataSetChanged then redraws every page.
     */
    fun addAll(c : Collection<PresentPackBannerBean>?) {
        mDatas.clear()
        c?.let { mDatas.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onBindView(
        holder: GiftBagHeaderViewHolder?,
        data: PresentPackBannerBean?,
        position: Int,
        size: Int
    ) {
        holder?.let {
            // When data or its images is null, netUrl receives an empty string instead.
            it.imageView?.netUrl(data?.images ?: "")
        }
        holder?.let {
            // The listener field is read at click time, so calling setItemClick after binding
            // still takes effect; the captured bean may be null.
            it.imageView?.setOnClickListener {
                mItemClick?.onItemClick(data)
            }
        }
    }

    fun setItemClick(mItemClick: ItemClick?) {
        this.mItemClick = mItemClick
    }

    /**
     * Callback for page clicks; it receives the bean bound to the clicked page.
     */
    interface ItemClick {
        fun onItemClick(data: PresentPackBannerBean?)
    }
}
