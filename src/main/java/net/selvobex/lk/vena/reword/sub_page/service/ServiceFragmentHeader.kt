/*
 * Holds one centre-cropped ImageView, 100dp high, and starts hidden. onShowImg shows the header
 * only when a banner address is given, and loads the image through netUrl.
 */
package net.selvobex.lk.vena.reword.sub_page.service

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import net.selvobex.lk.vena.funds.util.netUrl

/**
 * The service hub's banner above its entries; hidden while there is no banner image.
 */
class ServiceFragmentHeader(context: Context) : FrameLayout(context) {
    private val mBanner = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(mBanner, LayoutParams(LayoutParams.MATCH_PARENT, SizeUtils.dp2px(100f)))
        visibility = GONE
    }

    fun onShowImg(banner: String?) {
        visibility = if (banner.isNullOrEmpty()) GONE else VISIBLE
        // A null banner is passed on as an empty string, so netUrl always gets a non-null value.
        mBanner.netUrl(banner ?: "")
    }
}
