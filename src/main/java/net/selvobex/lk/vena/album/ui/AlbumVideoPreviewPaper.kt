/*
 * Shows the checked album files as a horizontally paging list with one video per page, plays the
 * visible page's video, and lets the user uncheck items before confirming. On creation it copies
 * the checked files from the parent AlbumPanelNode's FunctionBean into both mCheckItem and mData,
 * and passes them to a footer thumbnail list. The GalleryDecoration indicator,
 * ViewPagerLayoutManager page callbacks and footer clicks all move currentIndex and refresh the
 * title, checkbox and footer. Confirming sends checkedItemList() to the success callback, while
 * going back writes the same list into the bean's checkedFiles and fires mChangedListener.
 */
package net.selvobex.lk.vena.album.ui

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.bean.AlbumFile
import net.selvobex.lk.vena.album.bean.FunctionBean
import net.selvobex.lk.vena.album.interfaces.AlbumPanelNode
import net.selvobex.lk.vena.album.utils.GalleryDecoration
import net.selvobex.lk.vena.album.utils.JZMediaExo
import net.selvobex.lk.vena.album.utils.OnViewPagerListener
import net.selvobex.lk.vena.album.utils.ViewPagerLayoutManager
import net.selvobex.lk.vena.album.utils.videoLocalUrl
import net.selvobex.lk.vena.album.utils.videolist.visibility.items.ListItem
import net.selvobex.lk.vena.album.utils.videolist.visibility.scroll.ItemsProvider
import net.selvobex.lk.vena.album.utils.videolist.widget.video_view.AlbumVideoPlayer
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.funds.util.netVideoUrl

class AlbumVideoPreviewPaper : SimpleListPaper<AlbumFile>(), View.OnClickListener,
        OnViewPagerListener, ItemsProvider {

    /**
     * Set only when the parent fragment is an AlbumPanelNode. When it is null, confirm and back
     * have no bean to report to.
     */
    private var funBean: FunctionBean? = null
    private var mCheckBox: CheckBox? = null
    private var editorImg: TextView? = null
    private var mToolbar: TextView? = null
    private var mCheckItemTextView: TextView? = null
    private var mPreviewFooterList: AlbumPreviewFooterListPaper = AlbumPreviewFooterListPaper.newInstance()
    private var maxSelectedCount = 1
    /**
     * The header count is mCheckItem.size minus this. For example, 5 items with 2 unchecked shows
     * "3/max".
     */
    private var unCheckItemCount = 0
    /**
     * This is the shared page index. It is written by setCurrentIndex, the indicator callback,
     * footer clicks and page selection, and the checkbox toggle reads it.
     */
    private var currentIndex = 0

    /**
     * Holds the same AlbumFile objects as mData, in the same order, so one index is valid for both
     * lists.
     */
    private val mCheckItem: MutableList<AlbumFile> = ArrayList()
    private var mScrollState = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false
        val parentFragment: Fragment? = parentFragment
        if (parentFragment is AlbumPanelNode) {
            funBean = parentFragment.functionBean
            maxSelectedCount = funBean?.selectCount ?: maxSelectedCount
            mCheckItem.addAll(funBean?.checkedFiles ?: listOf())

            // mData is filled from mCheckItem so that adapter positions line up with mCheckItem
            // indexes.
            mData.addAll(mCheckItem)
            mPreviewFooterList.addData(mData)

        }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // Gives horizontal paging and registers this fragment for onPageSelected, onPageRelease
        // and onInitComplete.
        val viewPagerLayoutManager = ViewPagerLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false)
        viewPagerLayoutManager.setOnViewPagerListener(this)
        return viewPagerLayoutManager
    }

    override fun convertItem(holder: KBaseViewHolder?, item: AlbumFile) {
        val videoPlayer: AlbumVideoPlayer? = holder?.getView<AlbumVideoPlayer>(R.id.mVideoFrame)

        val jzDataSource = JZDataSource(item.path)
        // Looping makes a previewed video restart on its own when it ends.
        jzDataSource.looping = true

        videoPlayer?.setUp(jzDataSource, 0, JZMediaExo::class.java)
        // The poster frame is loaded by the local-file helper or the network helper, depending on
        // isFormLocal.
        if (item.isFormLocal) {
            videoPlayer?.posterImageView?.videoLocalUrl(item.path)
        } else {
            videoPlayer?.posterImageView?.netVideoUrl(item.path)
        }

    }


    override fun getItemLayout(): Int {
        return R.layout.lk_album_fragment_video_preview_item
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        val galleryDecoration = GalleryDecoration()
        // The indicator index is zero-based and the title adds one. For example, index 0 of 4
        // shows "1/4". The checkbox state is then read from mCheckItem at that index.
        galleryDecoration.setIndexIndicator { index, total ->
            mToolbar?.text = _mActivity.getString(R.string.lk_album_preview_title, "${index + 1}/${total}")
            currentIndex = index
            mCheckBox?.isChecked = mCheckItem[index].isChecked
            mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked == true)
        }
        return galleryDecoration
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()
        initContentFrameView()

        // Applies any index chosen through setCurrentIndex before the view existed.
        mRecyclerView?.scrollToPosition(currentIndex)

        // Finds the clicked file by equality. If nothing matches, currentIndex keeps its old
        // value. If several entries match, the last one wins.
        mPreviewFooterList.mListItemClick = {
            mCheckItem.forEachIndexed { index, albumFile ->
                if (it == albumFile) {
                    currentIndex = index
                }
            }
            mToolbar?.text = _mActivity.getString(R.string.lk_album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
            mRecyclerView?.scrollToPosition(currentIndex)
        }
        mRecyclerView?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
            }

            override fun onChildViewDetachedFromWindow(view: View) {
            }
        })
    }

    private fun initContentFrameView() {
        addFixedContent(R.layout.lk_album_fragment_preview_footer)
        mContent?.visibility = View.VISIBLE

        // The footer thumbnail list fragment is placed in the selected_List container.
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
        mCheckItemTextView?.text = _mActivity.getString(R.string.lk_album_selector, "${mCheckItem.size}/$maxSelectedCount")
        mToolbar?.text = _mActivity.getString(R.string.lk_album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
    }

    fun setCurrentIndex(current: Int) {
        // Out-of-range values fall back to 0. For example, 7 with 3 items gives 0. mCheckItem is
        // filled in onCreate, so a call made before then always yields 0.
        currentIndex = if (current < 0 || current >= mCheckItem.size) {
            0
        } else {
            current
        }
        mPreviewFooterList.setCurrentIndex(currentIndex)
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mToolbar -> {
                // Clicking the toolbar goes through the back path, which also writes the selection
                // into the bean.
                onBackPressedSupport()
            }
            R.id.mCheckItemTextView -> {
                // Confirms with the still-checked files and then closes the parent panel.
                funBean?.successCallback?.onSuccess(checkedItemList())
                (parentFragment as? AlbumPanelNode)?.finish()
            }
            R.id.mCheckBox -> {
                // Toggling the item adjusts unCheckItemCount. For example, with 4 items,
                // unchecking one makes the header show "3/max".
                mCheckItem[currentIndex].isChecked = !mCheckItem[currentIndex].isChecked
                if (!mCheckItem[currentIndex].isChecked) {
                    unCheckItemCount++
                } else {
                    unCheckItemCount--
                }
                mCheckItemTextView?.text = _mActivity.getString(R.string.lk_album_selector, "${mCheckItem.size - unCheckItemCount}/${maxSelectedCount}")
                // The checkbox has already flipped its own state on click, so its value matches
                // the toggled item.
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked == true)
            }
            else -> {
            }
        }
    }


    // Replaces paths with edited ones and returns the files that are still checked
    private fun checkedItemList(): List<AlbumFile> {
        // Overwrites path with editorPath on the shared AlbumFile objects themselves. This runs on
        // both confirm and back.
        mCheckItem.forEach {
            if (!it.editorPath.isNullOrEmpty()) {
                it.path = it.editorPath
            }
        }
        val list = arrayListOf<AlbumFile>()
        // When nothing is unchecked, the whole list is returned without filtering.
        if (unCheckItemCount > 0) {
            mCheckItem.forEach {
                if (it.isChecked) {
                    list.add(it)
                }
            }
        } else {
            list.addAll(mCheckItem)
        }

        return list
    }


    override fun getListItem(position: Int): ListItem? {
        // Only positions that have a bound view holder yield a player. Offscreen positions return
        // null.
        val viewHolder = mRecyclerView?.findViewHolderForAdapterPosition(position)
        if (viewHolder is KBaseViewHolder) {
            return viewHolder.getView<AlbumVideoPlayer>(R.id.mVideoFrame)
        }
        return null
    }

    override fun onPause() {
        super.onPause()
        // Stops and releases every player whenever the fragment is paused.
        Jzvd.releaseAllVideos()
    }

    override fun onBackPressedSupport(): Boolean {
        // A true result means the player used the back press itself, so the selection is not
        // written back.
        if (Jzvd.backPress()) {
            return true
        }
        // Replaces the bean's list contents. mCheckItem was filled by copying, so clearing
        // checkedFiles leaves mCheckItem intact.
        funBean?.checkedFiles?.clear()
        funBean?.checkedFiles?.addAll(checkedItemList())
        mChangedListener?.invoke()
        return super.onBackPressedSupport()
    }

    /**
     * Called after a back press has written the selection into the bean.
     */
    var mChangedListener: (() -> Unit)? = null

    override fun listItemSize(): Int {
        // The count comes from mData, which matches mCheckItem because both were filled together
        // in onCreate.
        return mData.size
    }

    override fun onInitComplete() {
        // Starts playback once the layout manager reports that its first layout is done.
        autoPlayVideo(currentIndex)
    }

    override fun onPageRelease(isNext: Boolean, position: Int) {

        // Releases players only when the page leaving the screen is the current one.
        if (currentIndex == position) {
            Jzvd.releaseAllVideos()
        }
    }

    override fun onPageSelected(bottomPosition: Int, isBottom: Boolean) {
        // Re-selecting the same page returns early, so playback does not restart.
        if (currentIndex == bottomPosition) {
            return
        }
        autoPlayVideo(bottomPosition)
        currentIndex = bottomPosition
    }


    private fun autoPlayVideo(position: Int) {
        // Takes the player from the first attached child view and returns quietly if no child is
        // attached yet.
        val child = mRecyclerView?.getChildAt(0)
        child ?: return
        val player = child.findViewById<AlbumVideoPlayer?>(R.id.mVideoFrame)
        player?.startVideoAfterPreloading()
    }


    companion object {
        fun newInstance(): AlbumVideoPreviewPaper {
            // The arguments bundle is empty, because the data comes from the parent fragment in
            // onCreate.
            val args = Bundle()
            val fragment = AlbumVideoPreviewPaper()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Nothing is loaded from the network, because every item comes from the parent's FunctionBean.
     */
    override fun onNetRequest() {
    }

    override fun onFirstRequest() {
    }
}
