/*
 * Header view that inflates its layout and wires a banner, styled with a circle indicator, to an
 * adapter that starts empty. It hands out that adapter so callers can load banner entries later.
 * Its container and banner are shown or hidden together.
 */
package net.selvobex.lk.vena.reword.sub_page.bag

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.BannerCircleIndicator
import net.selvobex.lk.vena.reword.sub_page.bag.bean.PresentPackBannerBean

class PresentPackFragmentHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : LinearLayout(context, attrs, defStyle) {

    private lateinit var mFrame: LinearLayout
    private lateinit var mBanner: Banner<PresentPackBannerBean, PresentPackHeaderAdapter>
    private lateinit var mAdapter: PresentPackHeaderAdapter

    /**
     * The layout must be inflated into this view before findViewById can resolve the container and
     * banner.
     */
    init {
        inflate(context, R.layout.lk_gift_bag_fragment_header, this)
        mFrame = findViewById(R.id.mBag)
        mBanner = findViewById(R.id.mBanner)
        mAdapter =  PresentPackHeaderAdapter(arrayListOf(), context)
        // Indicator colors, widths and spacing are passed as resource ids. Only the bottom margin
        // is set; it is read from a dimension and truncated to whole pixels, so 12.7px becomes 12.
        mBanner.setIndicator(BannerCircleIndicator(context)
            .onNormalColor(R.color.lk_gift_bag_banner_normal_color)
            .onSelectedColor(R.color.lk_gift_bag_banner_selected_color)
            .onNormalWidth(R.dimen.lk_gift_bag_banner_normal_width)
            .onSelectedWidth(R.dimen.lk_gift_bag_banner_selected_width)
            .onIndicatorSpace(R.dimen.lk_gift_bag_banner_indicator_space)
            .onMargins(IndicatorConfig.Margins(0, 0, 0,
                LKAccording.getContext().resources
                .getDimension(R.dimen.lk_gift_bag_banner_margins).toInt())))
        mBanner.setAdapter(mAdapter)
    }

    /**
     * Applies the same visibility constant, such as VISIBLE or GONE, to both the container and the
     * banner.
     */
    fun setBannerVisibility(mVisibility : Int) {
        mFrame.visibility = mVisibility
        mBanner.visibility = mVisibility
    }

    /**
     * Returns the same instance the banner is bound to, so data pushed through its addAll shows in
     * the banner.
     */
    fun getAdapter() : PresentPackHeaderAdapter {
        return mAdapter
    }
}
