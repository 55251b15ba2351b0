/*
 * A frame layout that lets the user pick one video through the album picker, uploads it and
 * reports the first uploaded entry to the callback. A debounced tap on its upload view starts the
 * picker, which is configured with a size check and a type check. The chosen path goes to the
 * video upload, which runs in the attached fragment's lifecycle scope. As with the image view,
 * attachFragment and the callback must be set before the tap; onShowLoading comes first, then
 * onResult.
 */
package net.selvobex.lk.vena.extra_helper.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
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
 *  功能：用于选择并上传视频的view
 */
class FileVideoView : FrameLayout {
    companion object {
        private const val TAG = "FileVideoView"
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var mCallBack: FileVideoViewCallBack? = null
    var attachFragment: KBasePaper? = null
    fun setCallBack(mCallBack: FileVideoViewCallBack?) {
        this.mCallBack = mCallBack
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(R.layout.lk_chanel_file_video_view, true)
        findViewById<View>(R.id.july_up_load_video_v1)?.let {
            it.setOnClickListener {
                // Taps within the debounce window are ignored, so the picker is not opened twice.
                if (DebouncingUtils.isValid(it)) {
                    selectVideo()
                }
            }
        }
    }

    private fun selectVideo() {
        Album.getInstance()
            .singleVideo()
            .filterVisibility(false)
            .videoMaxSizeFilter {
                Log.d(TAG, "upLoadVideo: mSize $it")
                Log.d(TAG, "upLoadVideo: mSize ${it >= (100 * 1024 * 1024)}")
                // The lambda answers true at or above 104,857,600 bytes (100 × 1024 × 1024): a 50
                // MiB video gives false, and a file of exactly 100 MiB gives true.
                it >= (100 * 1024 * 1024)
            }
            .videoTypeFilter {
                // The lambda answers true for any type not ending in mp4, ignoring case:
                // "video/mp4" and "MP4" give false, "video/quicktime" gives true, and a null type
                // becomes "exnull", which gives true.
                Log.d(TAG, "upLoadVideo: mVideoType $it")
                "ex$it".endsWith("mp4", true).not()
            }
            .onSuccess {
                if (it.isNotEmpty()) {
                    // Only the first picked video is uploaded; a null path is sent as an empty
                    // string.
                    sendVideoMsg(it[0].path.orEmpty())
                }
            }.execute(attachFragment)
    }

    private fun sendVideoMsg(localVideo: String) {
        mCallBack?.onShowLoading()
        UploadImgUtil.getInstance().onUpLoadVideo(listOf(localVideo), attachFragment?.lifecycleScope,) {
            if (it.isNotEmpty()) {
                // The callback hears a result only if the upload returns at least one entry, and
                // it gets only the first one.
                mCallBack?.onResult(mutableListOf<String?>(it[0]))
            }
        }
    }
}
