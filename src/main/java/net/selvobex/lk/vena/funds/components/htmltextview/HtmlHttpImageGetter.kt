/*
 * getDrawable returns a UrlDrawable at once and asks Glide for the bitmap. When the bitmap
 * arrives, it is set inside that drawable with the same bounds. Reassigning the TextView's text
 * makes it lay out again with the real size.
 */
package net.selvobex.lk.vena.funds.components.htmltextview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

/**
 * 加载 HTML 中的网络图片：先给出空图，下载完成后换上图片并刷新文字；matchParentWidth 时图片按 TextView 宽度缩放
 */
class HtmlHttpImageGetter(private val mView: TextView?, private val matchParentWidth: Boolean) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val drawable = UrlDrawable()
        // Without a view, nothing is loaded and the empty drawable stays.
        val view = mView ?: return drawable
        Glide.with(view.context).load(source).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                resource ?: return
                val image = BitmapDrawable(view.resources, resource)
                val width = view.width - view.paddingLeft - view.paddingRight
                // For example, a 200px-wide image in a 400px content width scales by 2 to 400px.
                // Before layout, when the width is 0, the image keeps its own size.
                val scale = if (matchParentWidth && width > 0) width.toFloat() / resource.width else 1f
                image.setBounds(0, 0, (resource.width * scale).toInt(), (resource.height * scale).toInt())
                drawable.drawable = image
                drawable.bounds = image.bounds
                view.text = view.text
            }
        })
        return drawable
    }

    private class UrlDrawable : BitmapDrawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }
    }
}
