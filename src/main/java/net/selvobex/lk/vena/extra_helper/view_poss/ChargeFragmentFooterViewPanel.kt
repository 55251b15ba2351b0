/*
 * A panel that shows a horizontal row of picture slots, starting with 20 empty ones. Tapping a
 * slot opens the album picker for one image, and the picked file replaces the tapped slot's
 * picture or fills the first empty slot. The adapter's items are the single record of the chosen
 * pictures: null means an empty slot, and getImgSize, nullIndex and uploadImg all scan them.
 * mCurrentAlbumFiles sits alongside them to refuse a file that is already shown, and mCallback
 * fires after every pick and after clear. attachFragment must be set before picking or uploading,
 * since it hosts the picker and supplies the upload scope.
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

class ChargeFragmentFooterViewPanel(
    context: Context,
    mParentView: ViewGroup,
) : AbsViewPanel(context, mParentView), OnItemChildClickListener {

    companion object {
        private const val TAG = "ChargeFragmentFooterVie"
        /**
         * The number of null slots initView creates, read through picSlotCount.
         */
        private const val maxPicItem = 20
    }

    private var mAdapter: KBaseQuickAdapter<AlbumFile>? = null
    private var mImageLs: RecyclerView? = null

    //当前选中的图片集合 防止重复添加
    private val mCurrentAlbumFiles: MutableSet<AlbumFile> = mutableSetOf()

    /**
     * Invoked after every successful pick, even one where every file was a duplicate, and after
     * clear.
     */
    var mCallback: (() -> Unit)? = null
    var attachFragment: KBasePaper? = null
    override fun initView() {

        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)
        mAdapter = object : KBaseQuickAdapter<AlbumFile>(R.layout.lk_chanel_charge_fragment_money_type_albun) {
            // Each bound row draws its image through onItemConvert after the base binding.
            override fun convert(holder: KBaseViewHolder?, item: AlbumFile?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }
        // Pre-filling nulls renders every slot as an empty, tappable cell, so a clicked position
        // is also a slot index.
        for (i in 0 until picSlotCount()) {
            mAdapter?.addData(null)
        }
        mImageLs?.adapter = mAdapter
        // Only these two child ids are dispatched to onItemChildClick.
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_chanel_charge_fragment_footer_view_holder
    }


    private fun onItemConvert(holder: KBaseViewHolder?, item: AlbumFile?) {
        // Without a holder, nothing is bound.
        if (holder == null) return
        // item != null is passed to setJsVisible for mPic, and the local path is loaded through
        // the holder it returns.
        holder.setJsVisible(R.id.mPic, item != null)?.let {
            it.setImageLocalUrl(R.id.mPic, item?.path)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.mDelete -> {}
            R.id.my_send_issue_pic -> {
                if (DebouncingUtils.isValid(view)) {
                    //已经选满 不让选了 哈哈
                    if (currentAvailableCount() <= 0) {
                        // Nothing opens once every slot is filled.
                        return
                    }
                    Album.getInstance()
                        .multipleImageAlbum(false)
                        .setMaxSelectCount(1)
                        .onSuccess { result ->
                            result?.forEach { mAlbumFile ->
                                if (mCurrentAlbumFiles.add(mAlbumFile)) {
                                    // add returns false for a file the set already holds, so a
                                    // duplicate is skipped. For an occupied tapped slot, the old
                                    // file leaves the set so it can be picked again. Example:
                                    // slots [A, B, …], tap slot 1 and pick C; the set becomes {A,
                                    // C} and the slots become [A, C, …].
                                    if (mAdapter?.getItem(position) != null) {
                                        mCurrentAlbumFiles.remove(mAdapter?.getItem(position))
                                        mAdapter?.setData(position, mAlbumFile)
                                    } else {
                                        // When the tapped slot is empty, the file goes into the
                                        // leftmost empty slot: with [A, null, null], tapping slot
                                        // 2 fills slot 1. When no slot is empty (-1), the tapped
                                        // position is used.
                                        val index = nullIndex()
                                        if (index >= 0) {
                                            mAdapter?.setData(index, mAlbumFile)
                                        } else {
                                            mAdapter?.setData(position, mAlbumFile)
                                        }
                                    }
                                }
                            }
                            mCallback?.invoke()
                        }
                        .execute(attachFragment)
                }
            }
        }
    }


    /**
     * @return 返回当前可用图片资源 防止超出最大值
     */
    private fun currentAvailableCount(): Int {
        // Example: 3 of 20 slots filled gives |3 − 20| = 17, so picking is allowed; 20 filled
        // gives 0.
        return abs(getImgSize() - picSlotCount())
    }

    /**
     * Returns the leftmost null slot, or -1 when all slots are filled or the adapter has no items.
     */
    private fun nullIndex(): Int {
        val itemCount = mAdapter?.itemCount ?: 0
        for (index in 0 until itemCount) {
            if (mAdapter?.getItem(index) == null) {
                return index
            }
        }
        return -1
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Keeps the base parameters and only widens the panel to match its parent.
        return super.layoutParams().apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Counts non-null slots: [A, null, B] gives 2; with no adapter yet the result is 0.
     */
    fun getImgSize(): Int {
        var size = 0
        val itemCount = mAdapter?.itemCount ?: 0
        for (index in 0 until itemCount) {
            if (mAdapter?.getItem(index) != null) {
                size++
            }
        }
        return size
    }

    fun clear() {
        // Afterwards the row holds a single empty slot, not 20, and any picture can be chosen again.
        mAdapter?.clears()
        mAdapter?.addData(null)
        // Emptying the set lets previously chosen files pass the duplicate check again.
        mCurrentAlbumFiles.clear()
        mCallback?.invoke()
    }

    /**
     * 上传图片
     */
    fun uploadImg(res: (List<String>) -> Unit) {
        // Paths are collected in slot order and empty slots are skipped; a null path is sent as
        // "".
        val mList = mutableListOf<String>()
        val itemCount = mAdapter?.itemCount ?: 0
        for (index in 0 until itemCount) {
            mAdapter?.getItem(index)?.let {
                mList.add(it.path.orEmpty())
            }
        }
        UploadImgUtil.getInstance().onUploadImg(
            mContext,
            mList,
            attachFragment?.lifecycleScope,
        ) {
            //上传成功
            if (it.size >= mList.size) {
                // The result passes through only when it has at least as many entries as paths
                // sent: 3 sent and 2 returned yields an empty list. With no pictures, 0 are sent,
                // so any result passes.
                res(it)
            } else {
                res(emptyList())
            }
        }
    }

    /**
     * initView and currentAvailableCount both take the slot count from here.
     */
    private fun picSlotCount(): Int {
        return maxPicItem
    }
}
