/*
 * Shows a bottom popup with the image from imgUrl, closed by its close button. On dismiss it calls
 * hideSysUI on the host activity when that activity is an AppCompatActivity.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.lxj.xpopup.core.BottomPopupView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.funds.util.netUrl

class ImgPreviewPop(context: Context) : BottomPopupView(context), View.OnClickListener {

    /**
     * Must be set before the popup is created, because onCreate reads it once and later changes do
     * not reach the shown view.
     */
    var imgUrl: String = ""

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClose -> {
                dismiss()
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.lk_july_img_preview_pop

    override fun onCreate() {
        super.onCreate()

        findViewById<View>(R.id.mClose).setOnClickListener(this)

        findViewById<ImageView>(R.id.mPhotoView).netUrl(imgUrl)
    }

    override fun onDismiss() {
        super.onDismiss()
        // 隐藏系统栏
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).hideSysUI()
        }
    }


}
