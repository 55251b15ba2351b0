/*
 * Wraps the banner library's CircleIndicator with setters that take colour and dimension resource
 * ids. Each setter resolves its id against this view's context or resources and writes the value
 * into the indicator's config.
 */
package net.selvobex.lk.vena.reword.sub_page

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator

/**
 * Circle indicator of the gift banner, configured from resource ids.
 */
class BannerCircleIndicator(context: Context) : CircleIndicator(context) {

    /**
     * Each setter returns the indicator through apply, so calls chain, e.g.
     * onNormalColor(a).onSelectedColor(b).
     */
    fun onNormalColor(@ColorRes id: Int) = apply { config.setNormalColor(ContextCompat.getColor(context, id)) }

    fun onSelectedColor(@ColorRes id: Int) = apply { config.setSelectedColor(ContextCompat.getColor(context, id)) }

    /**
     * Widths and spacing go through getDimensionPixelSize, which rounds the dimension to whole
     * pixels.
     */
    fun onNormalWidth(@DimenRes id: Int) = apply { config.setNormalWidth(resources.getDimensionPixelSize(id)) }

    fun onSelectedWidth(@DimenRes id: Int) = apply { config.setSelectedWidth(resources.getDimensionPixelSize(id)) }

    fun onIndicatorSpace(@DimenRes id: Int) = apply { config.setIndicatorSpace(resources.getDimensionPixelSize(id)) }

    fun onMargins(margins: IndicatorConfig.Margins) = apply { config.setMargins(margins) }
}
