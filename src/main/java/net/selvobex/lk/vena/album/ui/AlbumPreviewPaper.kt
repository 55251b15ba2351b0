/*
 * Shows the album's chosen files as a horizontal, page-snapping preview list. The header counts
 * selections and the footer holds a checkbox and a thumbnail strip fragment. On creation it copies
 * the checked files from the parent AlbumPanelNode's FunctionBean into its own list and into the
 * strip. Swiping reports the page through the decoration's indicator callback, which syncs
 * currentIndex, the checkbox and the strip. Tapping a thumbnail scrolls the pager to that file.
 * Leaving by back or by the header confirm writes back only the files still checked.
 */
package net.selvobex.lk.vena.album.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.bean.AlbumFile
import net.selvobex.lk.vena.album.bean.FunctionBean
import net.selvobex.lk.vena.album.interfaces.AlbumPanelNode
import net.selvobex.lk.vena.album.utils.GalleryDecoration
import net.selvobex.lk.vena.album.utils.setImageLocalUrl
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper

/**
 * 功能: 图片预览
 */
class AlbumPreviewPaper : SimpleListPaper<AlbumFile>(), View.OnClickListener {

    companion object {
        /**
         * The arguments bundle stays empty because all data is read from the parent fragment in
         * onCreate, so this must be loaded as a child of an AlbumPanelNode to show anything.
         */
        fun newInstance(): AlbumPreviewPaper {
            val args = Bundle()
            val fragment = AlbumPreviewPaper()
            fragment.arguments = args
            return fragment
        }
    }

    private var funBean: FunctionBean? = null
    private var mToolbar: TextView? = null
    private var mCheckItemTextView: TextView? = null
    private var editorImg: TextView? = null
    /**
     * Only the denominator of the header counter; it stays 1 unless the parent's FunctionBean
     * supplies selectCount.
     */
    private var maxSelectedCount = 1
    /**
     * Files shown in the pager, in the order received; currentIndex indexes into this list.
     */
    private val mCheckItem = mutableListOf<AlbumFile>()
    private val mPreviewFooterList = AlbumPreviewFooterListPaper.newInstance()
    private var mCheckBox: CheckBox? = null
    var mChangedListener: (() -> Unit)? = null
    /**
     * Goes up on each uncheck and down on each recheck, so the checked total is mCheckItem.size
     * minus this value; e.g. 3 files with one unchecked shows 2.
     */
    private var unCheckItemCount = 0            //未选中的个数
    private var currentIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false
        (parentFragment as? AlbumPanelNode)?.let {
            funBean = it.functionBean
            maxSelectedCount = funBean?.selectCount ?: maxSelectedCount
            mCheckItem.addAll(funBean?.checkedFiles ?: emptyList())
            // These are the same AlbumFile objects as mCheckItem, so flag changes on one are seen
            // through the other.
            mData.addAll(mCheckItem)
            mPreviewFooterList.addData(mData)
        }
    }

    //横向布局
    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun convertItem(holder: KBaseViewHolder?, item: AlbumFile) {
        // An edited copy is shown instead of the original whenever editorPath is non-empty.
        val path = if (TextUtils.isEmpty(item.editorPath)) item.path else item.editorPath
        holder?.setImageLocalUrl(R.id.mPhotoView, path)
    }

    override fun getItemLayout(): Int {
        return R.layout.lk_album_fragment_preview_item
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        return GalleryDecoration().apply {
            // GalleryDecoration calls this with the visible position and the total; e.g. pos 0 of
            // 3 shows "1/3". Keeping currentIndex in step with swipes here is what the checkbox
            // click relies on.
            setIndexIndicator { pos, total ->
                mToolbar?.text = _mActivity.getString(R.string.lk_album_preview_title, "${pos + 1}/${total}")
                currentIndex = pos
                mCheckBox?.isChecked = (mCheckItem[currentIndex].isChecked)
                //更新footerList为选中item
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
            }
        }
    }

    //初始化
    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()
        initContentFrameView()
        // currentIndex may already have been set through setCurrentIndex before the view existed,
        // so the list opens on that file.
        mRecyclerView?.scrollToPosition(currentIndex)
        //按页吸附滑动
        PagerSnapHelper().run {
            // RecyclerView refuses to attach a snap helper while another fling listener is set, so
            // the listener is cleared first.
            mRecyclerView?.onFlingListener = null
            attachToRecyclerView(mRecyclerView)
        }

        // Finds the tapped file by equality; a later duplicate overrides an earlier one, and a
        // file that isn't found leaves currentIndex unchanged.
        mPreviewFooterList.mListItemClick = {
            var pos = 0
            mCheckItem.forEach { item ->
                if (it == item) {
                    currentIndex = pos
                }
                pos++
            }
            mToolbar?.text = _mActivity.getString(R.string.lk_album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
            mRecyclerView?.scrollToPosition(currentIndex)
        }

    }

    private fun initContentFrameView() {
        addFixedContent(R.layout.lk_album_fragment_preview_footer)
        mContent?.visibility = View.VISIBLE
        // The strip fragment goes into a container inside the footer layout, so addFixedContent
        // must run first.
        loadRootFragment(R.id.selected_List, mPreviewFooterList)

        editorImg = mContent?.findViewById(R.id.editorImg)
        mCheckBox = mContent?.findViewById(R.id.mCheckBox)
        editorImg?.visibility = View.GONE
        editorImg?.setOnClickListener(this)
        mCheckBox?.setOnClickListener(this)
    }

    private fun initHeaderView() {
        addFixedHeader(R.layout.lk_album_fragment_preview_header)
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        mCheckItemTextView?.text = _mActivity.getString(R.string.lk_album_selector, "${mCheckItem.size}/${maxSelectedCount}")
        mToolbar?.text = _mActivity.getString(R.string.lk_album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
    }

    override fun onFirstRequest() {
        return
    }

    override fun onNetRequest() {

    }

    fun setCurrentIndex(index: Int) {
        // Out-of-range values fall back to 0; e.g. index 5 with 3 files gives 0. The chosen index
        // is also forwarded to the strip.
        currentIndex = if (index >= 0 && index < mCheckItem.size) index else 0
        mPreviewFooterList.setCurrentIndex(currentIndex)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mToolbar -> {
                onBackPressedSupport()
            }
            R.id.mCheckItemTextView -> {
                // Confirms by passing the computed list to the callback and closing the panel,
                // without going through onBackPressedSupport.
                funBean?.successCallback?.onSuccess(checkedItemList())
                (parentFragment as? AlbumPanelNode)?.run { finish() }
            }
            R.id.mCheckBox -> {
                // The flag lives on the file itself, so the state survives swiping away and back.
                mCheckItem[currentIndex].isChecked = !mCheckItem[currentIndex].isChecked
                if (!mCheckItem[currentIndex].isChecked) unCheckItemCount++ else unCheckItemCount--
                val checkCount = mCheckItem.size - unCheckItemCount
                mCheckItemTextView?.text = _mActivity.getString(R.string.lk_album_selector, "$checkCount/${maxSelectedCount}")
                //更新footerList为选中item
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
            }
            R.id.editorImg -> {

            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // Replaces the shared checkedFiles contents in place, so holders of the same list see the
        // new selection, then notifies mChangedListener.
        funBean?.checkedFiles?.clear()
        funBean?.checkedFiles?.addAll(checkedItemList())
        mChangedListener?.invoke()
        return super.onBackPressedSupport()
    }

    private fun checkedItemList(): MutableList<AlbumFile> {
        // Copies edited paths into path on every file, checked or not, which changes the shared
        // AlbumFile objects.
        mCheckItem.forEach { item ->
            if (!TextUtils.isEmpty(item.editorPath)) {
                item.path = item.editorPath
            }
        }
        val checkedList = mutableListOf<AlbumFile>()
        // When nothing has been unchecked, the whole list is returned; otherwise only the files
        // whose isChecked is true are returned.
        if (unCheckItemCount > 0) {
            mCheckItem.forEach {
                if (it.isChecked) {
                    checkedList.add(it)
                }
            }
        } else {
            checkedList.addAll(mCheckItem)
        }
        return checkedList
    }

}
