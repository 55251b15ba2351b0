/*
 * Loads remote images into ImageViews with Glide and keeps a drawable copy of each fetched bitmap
 * in ACache, keyed by URL. The URL loaders first call onCacheImg, which starts a separate bitmap
 * request that stores its result only when it arrives. They then show whatever getImageFromCache
 * already holds before starting the request for the view, so a cached copy appears only from an
 * earlier load. The listener-based loaders report failures and successes to the caller's callback.
 */
package net.selvobex.lk.vena.funds.util

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.Size
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target

import java.io.File

fun ImageView?.netUrl(
    url: String,
    placeHolder : Int,
    callback: ImgLoaderCallback? = null,
    ) {
    // An empty URL only shows the placeholder and starts no request.
    if (url.isEmpty()) {
        this?.setImageResource(placeHolder)
        return
    }
    onCacheImg(url)
    this?.let {
        // A ColorDrawable here means the cache had no entry, so the placeholder is shown instead
        // of a transparent image.
        if (getImageFromCache(url) is ColorDrawable) {
            it.setImageResource(placeHolder)
        } else {
            it.setImageDrawable(getImageFromCache(url))
        }
        // The block sets the placeholder and error images and binds the request to this view. It
        // is passed to antis together with callback.
        Glide.with(LuContext.getContext()).load(url).antis(callback) { builder ->
            builder.placeholder(placeHolder)
            .error(placeHolder)
            .into(it)}
    }
}

fun ImageView?.netVideoUrl(
    url: String
) {
    if (this == null || url.isEmpty()) {
        return
    }
    Glide.with(LuContext.getContext())
        .load(url)
        .downloadOnly(object : SimpleTarget<File>() {
            override fun onResourceReady(
                resource: File?,
                glideAnimation: GlideAnimation<in File>?
            ) {
                Glide.with(LuContext.getContext())
                    .load(resource)
                    .into(this@netVideoUrl)
            }
        })
}

fun ImageView?.netUrlNor(
    url: String,
    callback: ImgLoaderCallback? = null
) {
    if (this == null || url.isEmpty()) {
        return
    }
    Glide.with(LuContext.getContext())
        .load(url)
        .listener(object : RequestListener<String?, GlideDrawable?> {
            override fun onException(
                e: Exception?,
                model: String?,
                target: Target<GlideDrawable?>?,
                isFirstResource: Boolean
            ): Boolean {
                callback?.onError(e)
                // Returning false lets Glide go on with its default handling of the target, so the
                // error or image is still set as usual.
                return false
            }

            override fun onResourceReady(
                resource: GlideDrawable?,
                model: String?,
                target: Target<GlideDrawable?>?,
                isFromMemoryCache: Boolean,
                isFirstResource: Boolean
            ): Boolean {
                callback?.run { onSuccess() }
                return false
            }
        })
        .into(this)


}
fun ImageView?.netUrl(
    url: String,
    callback: ImgLoaderCallback? = null
) {
    // Unlike the placeholder overload, an empty URL leaves the view unchanged.
    if (url.isEmpty()) {
        return
    }
    onCacheImg(url)
    Log.d("convertItem", "item.path $url")
    this?.run {
        this.setImageDrawable(getImageFromCache(url))
        Glide.with(LuContext.getContext()).load(url).antis(callback) { builder ->
            builder.placeholder(getImageFromCache(url)).into(this)
        }
    }
}

fun ImageView?.netUrlWithSize(
    url: String,
    callback: ImgLoaderSizeCallback? = null
) {
    if (url.isEmpty()) {
        return
    }
    onCacheImg(url)
    Log.d("convertItem", "item.path $url")
    this?.run {
        this.setImageDrawable(getImageFromCache(url))
        Glide.with(LuContext.getContext())
            .load(url)
            .listener(object : RequestListener<String?, GlideDrawable?> {
                override fun onException(
                    e: Exception?,
                    model: String?,
                    target: Target<GlideDrawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    callback?.onError(e)
                    return false
                }

                override fun onResourceReady(
                    resource: GlideDrawable?,
                    model: String?,
                    target: Target<GlideDrawable?>?,
                    isFromMemoryCache: Boolean,
                    isFirstResource: Boolean
                ): Boolean {
                    // Reports the drawable's intrinsic size. For example, a 640 by 480 image gives
                    // Size(640, 480), and a null resource gives Size(0, 0).
                    callback?.run { onSuccess(Size(resource?.intrinsicWidth?:0, resource?.intrinsicHeight?:0)) }
                    return false
                }
            })
            .into(this)
    }
}

fun getImageFromCache(url: String): Drawable {
    // A cache miss yields a transparent ColorDrawable, never null. The placeholder overload of
    // netUrl detects this case by its type.
    return ACache.get().getDrawable(url) ?: ColorDrawable(Color.TRANSPARENT)
}

fun onCacheImg(url: String) {

    Glide.with(LuContext.getContext()).load(url)
        .asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap?,
                glideAnimation: GlideAnimation<in Bitmap>?
            ) {
                // Runs only once the bitmap is ready, so the cache entry appears some time after
                // onCacheImg returns.
                ACache.get().put(
                    url,
                    BitmapDrawable(LuContext.getContext().resources, resource)
                )
            }
        })
}
