/*
 * A frame layout that inflates its own layout and, on a debounced tap of its upload view, opens
 * the album picker for a single image. It uploads the chosen local path and hands the first
 * uploaded entry to the callback. attachFragment must be set before the tap, because it is the
 * picker's host and supplies the lifecycle scope for the upload. The callback set through
 * setCallBack gets onShowLoading when the upload starts and onResult when it returns.
 */
package net.selvobex.lk.vena.extra_helper.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DebouncingUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.Album
import net.selvobex.lk.vena.extra_helper.instrue.UploadImgUtil
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.inflate

/**
 *  功能：可复用的文件view 选择单张图片并上传，回调上传结果
 */
class FileImageView : FrameLayout {

    companion object {
        private const val TAG = "FileImageView"

    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var mCallBack: FileImageViewCallback? = null
    var attachFragment: KBasePaper? = null
    fun setCallBack(mCallBack: FileImageViewCallback?) {
        this.mCallBack = mCallBack
    }

    /**
     * Both shorter constructors end here, so every way of creating the view, including XML
     * inflation through the two-argument constructor, inflates the layout and wires the click.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(R.layout.lk_chanel_file_image_view, true)
        findViewById<View>(R.id.july_up_load_img_v1)?.let {
            it.setOnClickListener {
                // isValid rejects repeated taps on the same view within its debounce window, so a
                // fast double tap opens the picker only once.
                if (DebouncingUtils.isValid(it)) {
                    //选择图片
                    selectImg()
                }
            }
        }
    }

    private fun selectImg() {
        Album.getInstance()
            .singleImage(false)
            .onSuccess {
                // An empty selection uploads nothing and tells the callback nothing; only the
                // first file is used, and a null path becomes an empty string.
                if (it.isNotEmpty()) {
                    sendImgMsg(it[0].path.orEmpty())
                }
            }.execute(attachFragment)
    }


    /**
     * 上传一张图片并回调结果
     */
    private fun sendImgMsg(localImg: String) {
        mCallBack?.onShowLoading()
        UploadImgUtil.getInstance().onUploadImg(
            context,
            listOf(localImg),
            attachFragment?.lifecycleScope,
        ) {
            if (it.isNotEmpty()) {
                // onResult fires only when the upload returns at least one entry, and it receives
                // just the first entry in a new mutable list.
                mCallBack?.onResult(mutableListOf<String?>(it[0]))
            }
        }
    }
}
