/*
 * A dropdown-style folder panel: a FrameLayout that inflates a popup view and a dimming mask,
 * shows or hides both with animations, and notifies a single listener after each change. It starts
 * hidden, and a tap on the mask closes it. Callers switch it with toggle and read its state
 * through isOpen.
 */
package net.selvobex.lk.vena.album.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout

import net.selvobex.lk.vena.R

class AlbumFolderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var albumFolderMaskView: View
    private var isShowing: Boolean = false
    private var toggleListener: AlbumFolderLayoutToggleListener? = null
    /**
     * Callers can read it to fill or inspect the popup content, but cannot replace it; it is
     * assigned once in init.
     */
    lateinit var albumFolderPopupMenuViews: View
        private set

    init {
        FrameLayout.inflate(context, R.layout.lk_album_folder_layout, this)
        albumFolderMaskView=findViewById(R.id.albumFolderMaskView)

        albumFolderPopupMenuViews=findViewById(R.id.albumFolderPopupMenuViews)
        // This runs before any listener can be set, so the initial hide triggers no onToggle
        // callback.
        hide()

        albumFolderMaskView.setOnClickListener { hide() }
    }


    private fun show() {
        albumFolderPopupMenuViews.visibility = View.VISIBLE
        albumFolderPopupMenuViews.animation = AnimationUtils.loadAnimation(context, R.anim.lk_dd_mask_drop_in)

        albumFolderMaskView.visibility = View.VISIBLE
        albumFolderMaskView.animation = AnimationUtils.loadAnimation(context, R.anim.lk_dd_mask_in)
        // isShowing changes before onToggle, so a listener reading isOpen sees the new
        // state.
        isShowing = true
        toggleListener?.onToggle()

    }

    private fun hide() {
        albumFolderPopupMenuViews.visibility = View.GONE
        albumFolderPopupMenuViews.animation = AnimationUtils.loadAnimation(context, R.anim.lk_dd_mask_drop_out)

        albumFolderMaskView.visibility = View.GONE
        albumFolderMaskView.animation = AnimationUtils.loadAnimation(context, R.anim.lk_dd_mask_out)
        isShowing = false
        // This fires even if the panel was already hidden, so listeners should read isOpen rather
        // than assume the state changed.
        toggleListener?.onToggle()
    }

    fun toggle() {
        if (isShowing) {
            hide()
        } else show()
    }

    val isOpen get() = isShowing

    fun setToggleListener(toggle: AlbumFolderLayoutToggleListener) {
        this.toggleListener = toggle
    }
}
