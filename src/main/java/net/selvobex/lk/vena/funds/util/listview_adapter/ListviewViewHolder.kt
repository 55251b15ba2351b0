/*
 * Wraps one inflated list row. The constructor inflates layoutId without attaching it and stores
 * the holder in the row's tag. The companion get either builds a new holder or takes the existing
 * one back from a recycled convertView's tag. Child views are found once by id and cached, and
 * every setter looks up its target through that cache, does nothing if the view is missing, and
 * returns the holder so calls can be chained.
 */
package net.selvobex.lk.vena.funds.util.listview_adapter

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import net.selvobex.lk.vena.funds.util.ImgLoaderCallback
import net.selvobex.lk.vena.funds.util.netUrl
import net.selvobex.lk.vena.funds.util.netUrlNor

class ListviewViewHolder(context: Context, parent: ViewGroup?, layoutId: Int) {

    /**
     * Cache from view id to the child found under convertView; SparseArray avoids boxing the int
     * keys.
     */
    private val mViews: SparseArray<View>

    val convertView: View

    init {
        this.mViews = SparseArray()
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false)
        // The tag is what lets the companion get recover this holder when the adapter is handed
        // the same row again.
        convertView.tag = this
    }

    fun <T : View> getView(viewId: Int): T? {
        var view = mViews.get(viewId)
        if (view == null) {
            // A missing id stores null, so later calls for that id repeat findViewById.
            view = convertView.findViewById(viewId)
            mViews.put(viewId, view)
        }
        // T is erased, so as? checks only against View here and does not yield null for a view of
        // another View subtype.
        return view as? T
    }

    /**
     * 设置文字内容
     * */
    fun setText(viewId: Int, text: String?): ListviewViewHolder {
        val view = getView<TextView>(viewId)
        view?.text = text
        return this
    }

    /**
     * 设置文字内容
     * */
    fun setText(viewId: Int, text: CharSequence?): ListviewViewHolder {
        val view = getView<TextView>(viewId)
        view?.text = text
        return this
    }

    /**
     * 设置文字颜色
     * */
    fun setTextColor(viewId: Int, mTextColor: Int): ListviewViewHolder {
        val view = getView<TextView>(viewId)
        view?.setTextColor(mTextColor)
        return this
    }

    /**
     * 设置显示隐藏
     * @param visible true=visible|false=gone
     * */
    fun setVisible(viewId: Int, visible: Boolean): ListviewViewHolder {
        val view = getView<View>(viewId)
        view?.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /**
     * 根据id资源设置图片
     * @param viewId 视图id
     * @param drawableId  图片id
     * */
    fun setImageResource(viewId: Int, drawableId: Int): ListviewViewHolder {
        val view = getView<ImageView>(viewId)
        view?.setImageResource(drawableId)
        return this
    }

    /**
     * 设置背景图片
     * @param viewId 视图id
     * @param drawableId  图片id
     * */
    fun setBgResource(viewId: Int, drawableId: Int): ListviewViewHolder {
        val view = getView<View>(viewId)
        view?.setBackgroundResource(drawableId)
        return this
    }


    /**
     * 设置点击事件
     * @param viewId 视图id
     * @param mOnClick  点击监听
     * */
    fun setViewOnClick(viewId: Int, mOnClick: View.OnClickListener): ListviewViewHolder {
        val view = getView<View>(viewId)
        view?.setOnClickListener(mOnClick)
        return this
    }

    /**
     * 设置图片
     * @param viewId 视图id
     * @param bitmap  图片
     * */
    fun setImageBitmap(viewId: Int, bitmap: Bitmap?): ListviewViewHolder {
        val view = getView<ImageView>(viewId)
        view?.setImageBitmap(bitmap)
        return this
    }

    /**
     * 根据网络资源加载网络图片
     * @param viewId 视图id
     * @param url  图片地址
     * @param errorPlace 加载失败时的占位图
     * */
    fun setImageByUrl(viewId: Int, url: String?, errorPlace: Int = 0): ListviewViewHolder {
        val view = getView<ImageView>(viewId)
        // A null url is passed on as an empty string. On failure the placeholder is set only when
        // errorPlace is nonzero, so the default 0 leaves the image as it is.
        view?.netUrl(url ?: "", object : ImgLoaderCallback {
            override fun onFail() {
                // 加载失败时显示占位图
                if (errorPlace != 0) {
                    // This goes through the same cached lookup, so it targets the view the url was
                    // loaded into.
                    setImageResource(viewId, errorPlace)
                }
            }
        })
        return this
    }


    /**
     * 根据网络资源加载静态网络图片
     * @param viewId 视图id
     * @param url  图片地址
     * */
    fun setImageByNorUrl(viewId: Int, url: String): ListviewViewHolder {
        val view = getView<ImageView>(viewId)
        view?.netUrlNor(url)
        return this
    }

    /**
     * 设置是否选择状态
     * @param viewId 视图id
     * @param flag 是否选中
     * */
    fun setViewSelected(viewId: Int, flag: Boolean): ListviewViewHolder {
        // The selected state feeds the view's drawable state, which selector backgrounds and
        // colour state lists react to.
        getView<View>(viewId)?.apply { this.isSelected = flag }
        return this
    }

    companion object {

        /**
         * As an operator get, it can be called as ListviewViewHolder[context, convertView, parent,
         * layoutId], and JvmStatic exposes it to Java as a static method.
         */
        @JvmStatic
        operator fun get(context: Context, convertView: View?, parent: ViewGroup?, layoutId: Int): ListviewViewHolder =
                if (convertView == null) {
                    ListviewViewHolder(context, parent, layoutId)
                } else {
                    // parent and layoutId are used only when convertView is null. A non-null
                    // convertView must carry a ListviewViewHolder tag, or this cast throws
                    // ClassCastException.
                    convertView.tag as ListviewViewHolder
                }
    }

}
