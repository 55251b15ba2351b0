/*
 * Shows a horizontal strip of picture slots that the user fills one image at a time from the album
 * picker, then uploads the chosen images. The adapter holds one entry per slot, with null marking
 * an empty slot. initView seeds three nulls, and imgSize, nullIndex and currentAvailableCount all
 * read that list. mCurrentAlbumFiles tracks the images on show so the same file is not placed
 * twice. attachFragment hosts the picker and supplies the upload's coroutine scope, so it should
 * be set before a slot is tapped or uploadImg runs.
 */
package net.selvobex.lk.vena.extra_helper.view_poss

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

import kotlin.math.abs

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.Album
import net.selvobex.lk.vena.album.bean.AlbumFile
import net.selvobex.lk.vena.album.utils.setImageLocalUrl
import net.selvobex.lk.vena.extra_helper.instrue.UploadImgUtil
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.list.ls.KBaseQuickAdapter
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper

class MyIssueSendViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), OnItemChildClickListener {
    /**
     * Hosts the album picker and gives uploadImg its lifecycleScope; while it is null, the upload
     * is handed a null scope.
     */
    var attachFragment: KBasePaper? = null

    override fun getLayoutId(): Int = R.layout.lk_chanel_my_issue_send_view_holder

    /**
     * Stretches the panel to the parent's width and lets its height follow the strip's content.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width = RecyclerView.LayoutParams.MATCH_PARENT
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT
        return params
    }

    private var mImageLs: RecyclerView? = null
    private var mAdapter: KBaseQuickAdapter<AlbumFile>? = null

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)
        mAdapter = object : KBaseQuickAdapter<AlbumFile>(R.layout.lk_chanel_my_issue_send_fragment_item_album) {
            override fun convert(holder: KBaseViewHolder?, item: AlbumFile?) {
                super.convert(holder, item)
                this@MyIssueSendViewPanel.onItemConvert(holder, item)
            }
        }
        // One null entry per slot renders an empty tile the user can tap.
        for (i in 0 until picSlotCount()) {
            mAdapter?.addData(null)
        }
        mImageLs?.adapter = mAdapter
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }


    /**
     * Hides the picture for an empty slot and loads the file's local path for a filled one.
     */
    private fun onItemConvert(helper: KBaseViewHolder?, item: AlbumFile?) {
        helper?.setJsVisible(R.id.mPic, item != null)
            ?.setImageLocalUrl(R.id.mPic, item?.path)
    }

    /**
     * Insertion-ordered set of the files on show; add returns false for a file equal to one
     * already present, so picking it again changes nothing.
     */
    private var mCurrentAlbumFiles: MutableSet<AlbumFile> = LinkedHashSet()

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.my_send_issue_pic -> {
                // Drops rapid repeat taps on the same view so the picker does not open twice.
                if (!DebouncingUtils.isValid(view)) return
                // With three slots filled the count is abs(3 - 3) = 0, so tapping any slot does
                // nothing, even to replace its image.
                if (currentAvailableCount() <= 0) return
                Album.getInstance()
                    .multipleImageAlbum(false)
                    .setMaxSelectCount(1)
                    .onSuccess { result ->
                        result?.forEach { fileItem ->
                            if (mCurrentAlbumFiles.add(fileItem)) {
                                // A filled tapped slot is replaced in place, and its old file
                                // leaves the set so it can be chosen again later.
                                if (mAdapter?.getItem(position) != null) {
                                    mCurrentAlbumFiles.remove(mAdapter?.getItem(position))
                                    mAdapter?.setData(position, fileItem)
                                } else {
                                    // An empty tapped slot sends the file to the first empty slot
                                    // instead, keeping images packed to the left: with slots [A,
                                    // null, null], tapping slot 2 puts the file in slot 1.
                                    val nullIndex = nullIndex()
                                    if (nullIndex >= 0) {
                                        mAdapter?.setData(nullIndex, fileItem)
                                    } else {
                                        mAdapter?.setData(position, fileItem)
                                    }
                                }
                            }
                        }
                    }
                    .execute(attachFragment)
            }
        }
    }

    /**
     * Free slots as the gap between filled entries and the slot count; one image gives abs(1 - 3)
     * = 2.
     */
    private fun currentAvailableCount(): Int = abs(imgSize - picSlotCount())
    private fun picSlotCount() = 3

    /**
     * Index of the first empty slot, or -1 when every entry holds a file.
     */
    private fun nullIndex(): Int {
        for (i in 0 until (mAdapter?.itemCount ?: 0)) {
            if (mAdapter?.getItem(i) == null) {
                return i
            }
        }
        return -1
    }

    val imgSize: Int
        get() {
            var mSize = 0
            for (i in 0 until (mAdapter?.itemCount ?: 0)) {
                if (mAdapter?.getItem(i) != null) {
                    mSize++
                }
            }
            return mSize
        }

    /**
     * Leaves a single empty slot to tap; any image can be chosen again.
     */
    fun clear() {
        mAdapter?.clears()
        mAdapter?.addData(null)
        mCurrentAlbumFiles.clear()
    }

    /*上传图片*/
    fun uploadImg(res: (List<String>) -> Unit) {
        // Gathers the local paths of filled slots in display order; a file without a path
        // contributes an empty string.
        val items = arrayListOf<String>()
        for (i in 0 until (mAdapter?.itemCount ?: 0)) {
            val item = mAdapter?.getItem(i)
            if (item != null) {
                items.add(item.path ?: "")
            }
        }
        UploadImgUtil.getInstance().onUploadImg(mContext, items, attachFragment?.lifecycleScope) { resImgs ->
            if (resImgs.size >= items.size) {
                res(resImgs)
            } else {
                res(emptyList())
            }
        }
    }
}
