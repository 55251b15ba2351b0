/*
 * Shows album folders as rows, each with its first file's image as thumbnail, its name, and a
 * selector view that is marked when the row position equals selectedPos. The host passes the
 * folders and the selected index together through loadListData and registers an
 * AlbumFolderSelector. Taps on a row's selector view are sent to that listener as the row
 * position. Load-more and always-refresh are switched off and onNetRequest is empty, so rows come
 * only from loadListData.
 */
package net.selvobex.lk.vena.album.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.bean.AlbumFolder
import net.selvobex.lk.vena.album.utils.setImageLocalUrl
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper

class AlbumFolderPaper : SimpleListPaper<AlbumFolder>(), OnItemChildClickListener {

    companion object {
        @JvmStatic
        fun newInstance(): AlbumFolderPaper = AlbumFolderPaper().apply {
            arguments = Bundle()
        }
    }

    /**
     * Receives tapped row positions; while null, taps are dropped by the safe call.
     */
    private var albumFolderSelector: AlbumFolderSelector? = null

    /**
     * Only loadListData changes this, so the highlight moves only when the host reloads the list.
     */
    private var selectedPos: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isAlwaysRefresh = false
        isEnableLoadMore = false
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        val dividerItemDecoration = DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ColorDrawable(ContextCompat.getColor(_mActivity, R.color.lk_black_06)))
        return dividerItemDecoration
    }

    override fun getItemLayout(): Int = R.layout.lk_album_folder_fragment_item_layout

    override fun convertItem(holder: KBaseViewHolder?, item: AlbumFolder) {
        val files = item.albumFiles
        // Rows for folders with null or empty file lists are left unbound, since the thumbnail
        // needs a first file.
        if (files.isNullOrEmpty()) return
        // With selectedPos 2, only the third row's selector is marked.
        holder?.setImageLocalUrl(R.id.albumFolderAvatar, files.firstOrNull()?.path)
            ?.setText(R.id.albumFolderName, item.name)
            ?.setViewSelect(R.id.albumFolderSelector, holder?.layoutPosition == selectedPos)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mAdapter?.setOnItemChildClickListener(this)
        // Without registering this id, the adapter does not report taps on albumFolderSelector to
        // onItemChildClick.
        mAdapter?.addChildClickViewIds(R.id.albumFolderSelector)
    }

    fun loadListData(data: Collection<AlbumFolder>, selectedPos: Int) {
        // Stored before loading so rows bound for the new data see the new selection.
        this.selectedPos = selectedPos
        loadListDate(data)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        albumFolderSelector?.onSelector(position)
    }

    fun setAlbumFolderSelector(listener: AlbumFolderSelector?) {
        albumFolderSelector = listener
    }

    override fun onNetRequest() {

    }

    interface AlbumFolderSelector {
        fun onSelector(position: Int)
    }

}
