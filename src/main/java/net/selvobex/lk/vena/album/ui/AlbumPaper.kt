/*
 * Shows local media files in a four-column grid, lets the user pick up to a set count, and hands
 * the picks back to the parent panel. Settings come from the parent's FunctionBean in onCreate.
 * onNetRequest shows a loading state and asks MediaSuspendingTask for folders, and its callback
 * feeds reloadData, which lists the current folder's files. The selection lives in mCheckItem and
 * is copied into funBean.checkedFiles after each toggle, so the preview pages and the "file_scan"
 * receiver can rebuild it from there. A child folder page reports folder picks back through
 * onSelector.
 */
package net.selvobex.lk.vena.album.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

import java.util.HashSet

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.bean.AlbumFile
import net.selvobex.lk.vena.album.bean.AlbumFolder
import net.selvobex.lk.vena.album.bean.FunctionBean
import net.selvobex.lk.vena.album.global.AlbumAppGlobals
import net.selvobex.lk.vena.album.interfaces.AlbumPanelNode
import net.selvobex.lk.vena.album.media_reader.task.MediaSuspendingTask
import net.selvobex.lk.vena.album.utils.localUrl
import net.selvobex.lk.vena.album.utils.setImageLocalUrl
import net.selvobex.lk.vena.album.utils.setVideoLocalUrl
import net.selvobex.lk.vena.album.view.AlbumFolderLayout
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.funds.util.decoration.GridSpacingItemDecoration

/**
 * Fills the base list page's fixed header, content and footer containers and its adapter, and acts
 * as the listener for item check boxes, footer clicks and folder picks.
 */
class AlbumPaper : SimpleListPaper<AlbumFile>(),
    OnItemChildClickListener,
    View.OnClickListener,
    AlbumFolderPaper.AlbumFolderSelector {
    companion object {
        private const val TAG = "AlbumPaper"

        @JvmStatic
        fun newInstance(): AlbumPaper {
            val args = Bundle()
            val fragment = AlbumPaper()
            fragment.arguments = args
            return fragment
        }

        private const val TAG_ID = 1000
    }

    /**
     * Stays null when the parent is not an AlbumPanelNode; then the camera header is skipped,
     * every mediaType switch takes its else branch, the limit stays 1 and selections are not
     * mirrored anywhere.
     */
    private var funBean: FunctionBean? = null

    private var mToolbar: TextView? = null
    private var mCheckItemTextView: TextView? = null
    private var mPreViewTextView: TextView? = null
    private var albumFolderAvatar: ImageView? = null
    private var albumFolderName: TextView? = null
    private var albumFolderMask: AlbumFolderLayout? = null

    private val mAlbumFolderData = mutableListOf<AlbumFolder>()
    /**
     * Index into mAlbumFolderData; if it is out of range, reloadData leaves the list and footer as
     * they were.
     */
    private var currentFolder = 0
    private val spanCount = 4

    // Files currently selected by the user
    private val mCheckItem = HashSet<AlbumFile>()
    /**
     * Created once per page and attached in initCenter inside the folder mask's popup container.
     */
    private val albumFolderFragment = AlbumFolderPaper.newInstance()

    // Maximum number of files that may be selected
    private var maxSelectedCount = 1

    /**
     * Must finish before the view is built, because the title, the camera header and the limit all
     * read funBean.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the fragment.
        // API 33 and above need the receiver marked as not exported (API 34 throws without it).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) _mActivity.registerReceiver(mFileReScan, IntentFilter("file_scan"), Context.RECEIVER_NOT_EXPORTED)
        else _mActivity.registerReceiver(mFileReScan, IntentFilter("file_scan"))
        // Lets the folder list call onSelector when the user picks a folder.
        albumFolderFragment.setAlbumFolderSelector(this)
        isEnableLoadMore = false
        isAlwaysRefresh = false
        (parentFragment as? AlbumPanelNode)?.functionBean.let { funBean = it }
        // For example, a selectCount of 9 gives "0/9" in the confirm button; with no bean or count
        // the limit stays 1.
        maxSelectedCount = funBean?.selectCount ?: maxSelectedCount

    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        return GridSpacingItemDecoration(spanCount, SizeUtils.dp2px(2F), true)
    }

    /**
     * Fixed header and footer are built before presentData so the text views it updates already
     * exist.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // Keeps the camera header visible while the empty view is shown.
        mAdapter?.headerWithEmptyEnable = true
        initRootHeader()
        initRootFooter()
        initCenter()
        presentData()
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // Runs after the base adds its own headers, so the camera header and child click wiring
        // apply to the current adapter.
        initListHeader()
    }

    /**
     * With 2 of 9 selected the confirm text gets "2/9" and the preview text gets "2"; both buttons
     * are disabled while nothing is selected.
     */
    private fun presentData() {

        mCheckItemTextView?.text = _mActivity.getString(
            R.string.lk_album_selector,
            "${mCheckItem.size}/$maxSelectedCount"
        )
        mCheckItemTextView?.isEnabled = mCheckItem.size > 0

        mPreViewTextView?.text = _mActivity.getString(
            R.string.lk_album_selector_preview,
            "${mCheckItem.size}"
        )
        mPreViewTextView?.isEnabled = mCheckItem.size > 0

    }

    private fun initListHeader() {
        mAdapter?.addChildClickViewIds(R.id.albumChecked)
        mAdapter?.setOnItemChildClickListener(this)
        if (funBean?.isUseCamera == true) {
            val header = LayoutInflater.from(_mActivity)
                .inflate(
                    R.layout.lk_album_fragment_list_header,
                    view as ViewGroup,
                    false
                )
            // Clearing first avoids stacking a second camera header if this runs again.
            mAdapter?.removeAllHeaderView()
            mAdapter?.addHeaderView(header)
            header.findViewById<ImageView>(R.id.mCameraCover).let {
                // Routes camera clicks to onClick under the mCameraCover id.
                it.setOnClickListener(this)
                it.setImageResource(R.drawable.lk_album_camera_icon)
            }
        }
    }

    /**
     * Replaces the content area with the folder panel; while the panel is open, pull-to-refresh is
     * off and the folder name shows as selected.
     */
    private fun initCenter() {
        mContent?.removeAllViews()
        mContent?.visibility = View.VISIBLE
        addFixedContent(R.layout.lk_album_fragment_folder_panel)
        albumFolderMask =
            mContent?.findViewById(R.id.albumFolderMask)
        albumFolderMask?.setToggleListener {
            mSwipeRefreshLayout?.isEnabled = !(albumFolderMask?.isOpen ?: false)
            albumFolderName?.isSelected = albumFolderMask?.isOpen ?: false
        }
        // Falls back to container id 0 when the mask or its popup view was not found.
        loadRootFragment(albumFolderMask?.albumFolderPopupMenuViews?.id ?: 0, albumFolderFragment)
    }

    private fun initRootHeader() {
        headerFixed?.removeAllViews()
        addFixedHeader(R.layout.lk_album_fragment_root_header)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        // Title follows mediaType: "all", "image" and "video" get their own strings, any other
        // value or a null bean gets the generic file title.
        mToolbar?.text = when (funBean?.mediaType) {
            "all" -> {
                AlbumAppGlobals.getContext().getString(R.string.lk_album_media)
            }
            "image" -> {
                AlbumAppGlobals.getContext().getString(R.string.lk_album_pic)
            }
            "video" -> {
                AlbumAppGlobals.getContext().getString(R.string.lk_album_video)
            }
            else -> {
                AlbumAppGlobals.getContext().getString(R.string.lk_album_file)
            }
        }
        // Tapping the title behaves like the back key, so an open folder panel closes first.
        mToolbar?.setOnClickListener {
            onBackPressedSupport()
        }
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mCheckItemTextView?.setOnClickListener {
            // Passes the selection as a list in HashSet iteration order, not in the order the user
            // tapped, and then closes the parent panel.
            funBean?.successCallback?.onSuccess(mCheckItem.toTypedArray().asList())
            (this.parentFragment as? AlbumPanelNode)?.finish()
        }

    }

    private fun initRootFooter() {
        footerFixed?.removeAllViews()
        addFixedFoot(R.layout.lk_album_fragment_root_footer)
        mPreViewTextView = footerFixed?.findViewById(R.id.mPreViewTextView)
        albumFolderAvatar = footerFixed?.findViewById(R.id.albumFolderAvatar)
        albumFolderName = footerFixed?.findViewById(R.id.albumFolderName)
        footerFixed?.findViewById<View>(R.id.albumFolderLayout)?.setOnClickListener(this)

        // Only "image" opens the image preview; "all", "video" or a null type opens the video
        // preview. Both start at index 0 and, when they report a change, rebuild mCheckItem from
        // checkedFiles and redraw.
        mPreViewTextView?.setOnClickListener {
            if (mCheckItem.isEmpty()) {
                return@setOnClickListener
            }
            if (funBean?.mediaType == "image") {
                val previewPaper = AlbumPreviewPaper.newInstance()
                previewPaper.setCurrentIndex(0)
                previewPaper.mChangedListener = {
                    mCheckItem.clear()
                    mCheckItem.addAll(funBean?.checkedFiles ?: mutableListOf())
                    mAdapter?.notifyDataSetChanged()
                    presentData()
                }
                supportDelegate.start(previewPaper)
            } else {
                val previewPaper = AlbumVideoPreviewPaper.newInstance()
                previewPaper.setCurrentIndex(0)
                previewPaper.mChangedListener = {
                    mCheckItem.clear()
                    mCheckItem.addAll(funBean?.checkedFiles ?: mutableListOf())
                    mAdapter?.notifyDataSetChanged()
                    presentData()
                }
                supportDelegate.start(previewPaper)
            }

        }
    }

    private fun loadMedia() {
        // The callback first swaps the loading view for content, then rebuilds the folder list and
        // grid.
        MediaSuspendingTask.getInstance().getMediaList(
            lifecycleScope, funBean
        ) { albumFolders ->
            mLoading?.showContent()
            reloadData(albumFolders)
        }
    }

    override fun preEmptyView() {
        // showEmpty runs only when the empty view holds the loading layout; "all" and unknown
        // types share the same text.
        listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
            ?.also { loadingLayout ->
                loadingLayout.setMEmptyText(
                    when (funBean?.mediaType) {
                        "all" -> {
                            AlbumAppGlobals.getContext().getString(R.string.lk_album_no_media)
                        }
                        "image" -> {
                            AlbumAppGlobals.getContext().getString(R.string.lk_album_no_img)
                        }
                        "video" -> {
                            AlbumAppGlobals.getContext().getString(R.string.lk_album_no_video)
                        }
                        else -> {
                            AlbumAppGlobals.getContext().getString(R.string.lk_album_no_media)
                        }
                    }
                )
            }?.showEmpty()
    }

    private fun reloadData(albumFolders: Collection<AlbumFolder>) {
        // The list is replaced, not merged, so folders missing from the new scan disappear.
        mAlbumFolderData.clear()
        mAlbumFolderData.addAll(albumFolders)
        mAlbumFolderData.getOrNull(currentFolder)?.let { albumFolder ->
            loadListDate(albumFolder.albumFiles)
            // Uses the folder's first file as the avatar, and passes "#" when the folder has no
            // files.
            albumFolderAvatar?.localUrl(if (albumFolder.albumFiles.isNotEmpty()) albumFolder.albumFiles[0].path else "#")
            albumFolderName?.text = albumFolder.name
        }
        Log.d(TAG, "reloadData:${mAlbumFolderData.size}")
        // Zero folders and one folder take the same path: the footer, the folder panel and the
        // confirm button are hidden.
        if (mAlbumFolderData.isEmpty()) {
            footerFixed?.visibility = View.GONE
            mContent?.visibility = View.GONE
            mCheckItemTextView?.visibility = View.GONE

        } else if (mAlbumFolderData.size <= 1) {
            footerFixed?.visibility = View.GONE
            mContent?.visibility = View.GONE
            mCheckItemTextView?.visibility = View.GONE
        }


    }

    override fun onBackPressedSupport(): Boolean {
        val panelNode = parentFragment
        // An open folder panel is closed first; otherwise the parent panel handles back. Returning
        // true marks the key as handled even when neither applies.
        if (albumFolderMask?.isOpen == true) {
            albumFolderMask?.toggle()
        } else if (panelNode is AlbumPanelNode) {
            panelNode.onBackPressed()
        }
        return true
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(_mActivity, spanCount)
    }


    override fun getItemLayout(): Int {
        return R.layout.lk_album_fragment_item
    }

    override fun convertItem(holder: KBaseViewHolder?, item: AlbumFile) {
        // mediaType 2 takes the video thumbnail loader; every other value takes the image loader.
        // Size is formatted by Android, so 1,500,000 bytes shows as about 1.5 MB, and isChecked
        // drives both the overlay and the check box.
        if (item.mediaType == 2) {
            holder?.setVideoLocalUrl(
                R.id.bg_cover,
                item.path
            )?.setText(
                R.id.mSizeTv,
                Formatter.formatFileSize(
                    AlbumAppGlobals.getContext(),
                    item.size
                )
            )?.setViewVisible(R.id.selectedCover, item.isChecked)
                ?.setViewSelect(R.id.albumChecked, item.isChecked)
        } else {
            holder?.setImageLocalUrl(
                R.id.bg_cover,
                item.path
            )?.setText(
                R.id.mSizeTv,
                Formatter.formatFileSize(
                    AlbumAppGlobals.getContext(),
                    item.size
                )
            )?.setViewVisible(R.id.selectedCover, item.isChecked)
                ?.setViewSelect(R.id.albumChecked, item.isChecked)
        }
    }

    /**
     * Called by the base page to load data; the loading view stays until the media callback calls
     * showContent.
     */
    override fun onNetRequest() {
        mLoading?.showLoading()
        loadMedia()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.albumChecked -> {
                val item = mAdapter?.getItem(position)
                // With a limit of 3 and 3 selected, tapping an unchecked item shows the limit
                // toast and stops, while tapping a checked one still unchecks it.
                if (mCheckItem.size >= maxSelectedCount && item?.isChecked == false) {
                    Toast.makeText(_mActivity, "最多选${this.maxSelectedCount}", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                if (item != null) {
                    item.isChecked = !item.isChecked
                    if (item.isChecked) mCheckItem.add(item) else mCheckItem.remove(item)
                }
                // Mirrors the selection into the bean so preview pages and the rescan receiver can
                // rebuild mCheckItem from it.
                funBean?.checkedFiles?.clear()
                funBean?.checkedFiles?.addAll(mCheckItem)
                presentData()
                // getItem uses data positions but the adapter's rows include headers, so with the
                // camera header data position 0 refreshes row 1.
                mAdapter?.notifyItemChanged(position + (mAdapter?.headerLayoutCount ?: 0))
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mCameraCover -> {

            }
            // Opens or closes the panel and gives the folder page a copy of the folders plus the
            // current index to mark.
            R.id.albumFolderLayout -> {
                albumFolderMask?.toggle()
                val albumFolders = mutableListOf<AlbumFolder>()
                albumFolders.addAll(mAlbumFolderData)
                albumFolderFragment.loadListData(albumFolders, currentFolder)
            }
            else -> {

            }
        }
    }

    override fun onSelector(position: Int) {
        // Picking the folder already shown does nothing, and the panel stays open.
        if (currentFolder == position) return
        currentFolder = position

        val albumFolders = mutableListOf<AlbumFolder>()
        albumFolders.addAll(mAlbumFolderData)
        // Reloads from a copy, because reloadData clears mAlbumFolderData before refilling it from
        // its argument.
        reloadData(albumFolders)
        albumFolderMask?.toggle()
    }


    // Resets the selection when the media files have been rescanned
    private val mFileReScan = object : BroadcastReceiver() {
        // Acts only on the "file_scan" action. It clears the base isLoaded flag and rebuilds
        // mCheckItem from checkedFiles, but it does not reset item isChecked flags or redraw the
        // grid.
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, "onReceive: ")
            if (intent?.action == "file_scan") {
                isLoaded = false
                mCheckItem.clear()
                mCheckItem.addAll(funBean?.checkedFiles ?: mutableListOf())
                presentData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate; onCreate registers the receiver once, so it is
        // unregistered once here.
        _mActivity.unregisterReceiver(mFileReScan)
    }
}
