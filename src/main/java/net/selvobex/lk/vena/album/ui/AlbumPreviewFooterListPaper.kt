/*
 * Shows album files as a horizontal strip of thumbnails and marks the row at currentIndex. addData
 * appends files to both mCheckItem and the inherited mData, and mCheckItem's size bounds every
 * index the class accepts; out-of-range indexes fall back to 0. setCurrentIndex,
 * setCurrentIndexCheck and row taps move currentIndex, scroll to it and redraw rows, while
 * notifyItemChanged replaces the file at currentIndex in both lists. A tap that changes the
 * selection is reported through mListItemClick.
 */
package net.selvobex.lk.vena.album.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.bean.AlbumFile
import net.selvobex.lk.vena.album.utils.setImageLocalUrl
import net.selvobex.lk.vena.album.utils.setVideoLocalUrl
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper

class AlbumPreviewFooterListPaper : SimpleListPaper<AlbumFile>() {

    companion object {
        fun newInstance(): AlbumPreviewFooterListPaper {
            val fragment = AlbumPreviewFooterListPaper()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Kept index-aligned with mData and used for all range checks.
     */
    private val mCheckItem = mutableListOf<AlbumFile>()

    // 选中的下标
    private var currentIndex = 0

    /**
     * Given the adapter item at the new index, or null when there is no adapter.
     */
    var mListItemClick: ((albumFile: AlbumFile?) -> Unit)? = null

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false
    }

    override fun convertItem(holder: KBaseViewHolder?, item: AlbumFile) {
        // A non-empty editorPath wins, so an edited copy is shown over the original; null or empty
        // falls back to path.
        val imageUrl: String? = if (TextUtils.isEmpty(item.editorPath)) {
            item.path
        } else {
            item.editorPath
        }
        // media type 2 is a video
        if (item.mediaType == 2) {
            holder?.setVideoLocalUrl(R.id.preViewImg, imageUrl)
                ?.setViewSelect(R.id.mPreViewCheckStatus, currentIndex == holder?.layoutPosition)

        } else {
            holder?.setImageLocalUrl(R.id.preViewImg, imageUrl)
                ?.setViewSelect(R.id.mPreViewCheckStatus, currentIndex == holder?.layoutPosition)

        }
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        val dividerItemDecoration = DividerItemDecoration(_mActivity, DividerItemDecoration.HORIZONTAL)
        // DividerItemDecoration rejects a null drawable, so an empty ColorDrawable stands in if
        // the resource cannot be loaded.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(_mActivity, R.drawable.lk_album_preview_list_shap) ?: ColorDrawable()
        )
        return dividerItemDecoration
    }

    override fun getItemLayout(): Int = R.layout.lk_album_fragment_preview_footer_list_item

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        // setCurrentIndex may run before the view exists, so the strip scrolls to the stored index
        // here.
        mRecyclerView?.scrollToPosition(currentIndex)
    }

    override fun onNetRequest() {

    }

    override fun onFirstRequest() {

    }

    fun addData(newData: List<AlbumFile>) {
        mCheckItem.addAll(newData)
        // mData receives only newData, so it stays in step with mCheckItem: addData([a]) then
        // addData([b]) leaves both as a, b.
        mData.addAll(newData)
    }

    fun setCurrentIndex(index: Int) {
        // With three files, 5 or -1 becomes 0 and 2 stays 2; before any addData every index
        // becomes 0.
        this.currentIndex = if (index < 0 || index >= mCheckItem.size) {
            0
        } else index
    }

    fun setCurrentIndexCheck(index: Int, check: Boolean) {
        // Clamping and scrolling happen only on a change, but the check flag below is applied
        // either way.
        if (this.currentIndex != index) {
            this.currentIndex = if (index < 0 || index >= mCheckItem.size) {
                0
            } else index
            mRecyclerView?.scrollToPosition(this.currentIndex)
        }
        mAdapter?.let {
            // Skips when the adapter holds fewer items than currentIndex; the full refresh redraws
            // the highlight and check state.
            if (this.currentIndex < mAdapter?.data?.size ?: 0) {
                mAdapter?.getItem(this.currentIndex)?.isChecked = check
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    fun notifyItemChanged(item: AlbumFile) {
        // currentIndex must be valid in both lists or the set throws IndexOutOfBoundsException;
        // only that one row is redrawn.
        mCheckItem[this.currentIndex] = item
        mData[this.currentIndex] = item
        mAdapter?.notifyItemChanged(this.currentIndex)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // Tapping the already selected row neither refreshes nor calls mListItemClick.
        if (currentIndex == position) return
        currentIndex = if (position < 0 || position >= mCheckItem.size) 0
        else position
        mRecyclerView?.scrollToPosition(currentIndex)
        val item = mAdapter?.getItem(currentIndex)
        // A full refresh is needed because both the old and the new highlighted rows change.
        mAdapter?.notifyDataSetChanged()
        mListItemClick?.invoke(item)
    }
}
