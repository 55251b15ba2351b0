/*
 * Extension functions that load a local file path into an ImageView through Glide, turning the
 * path into a content URI with FileProviderHelper and reporting the outcome to an optional
 * ImgLoaderCallback. The KBaseViewHolder helpers find a view by id and pass its path to these
 * loaders.
 */
package net.selvobex.lk.vena.album.utils

import android.net.Uri
import android.util.Log
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.File

import net.selvobex.lk.vena.album.global.AlbumAppGlobals
import net.selvobex.lk.vena.album.provider.FileProviderHelper
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.util.antisLocal
import net.selvobex.lk.vena.funds.util.ImgLoaderCallback

fun ImageView.videoLocalUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isNullOrEmpty()) {
        return
    }
    url?.let {
        val localAddress = File(it)
        // The request follows the lifecycle of the application context rather than the view's own
        // context.
        Glide.with(AlbumAppGlobals.getContext())
                .load(FileProviderHelper.getFormFileUri(localAddress))
                .listener(object : RequestListener<Uri, GlideDrawable> {
                    // Both listener methods return false, so Glide still applies its usual failure
                    // or display handling to the view, and the callback only observes the outcome.
                    override fun onException(e: Exception?, model: Uri?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                        callback?.onError(e)
                        return false
                    }

                    override fun onResourceReady(resource: GlideDrawable?, model: Uri?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                        callback?.onSuccess()
                        return false
                    }
                })
                .into(this)

    }

}

/**
 * Unlike videoLocalUrl, the receiver may be null, in which case only the log line runs. The
 * callback and the into call are handed to antisLocal rather than to a listener attached here.
 */
fun ImageView?.localUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isNullOrEmpty()) {
        return
    }
    url?.let {

        Log.d("convertItem", "item.path " + it)

        this?.let { iv ->
            val localAddress = File(it)
            Glide.with(AlbumAppGlobals.getContext())
                    .load(FileProviderHelper.getFormFileUri(localAddress))
                    .antisLocal(callback) {
                        it.into(iv)
                    }
        }
    }
}

/**
 * A null path becomes an empty string, which the loader treats as nothing to load, so the view
 * keeps its current image; apply returns the holder for chaining.
 */
fun KBaseViewHolder.setImageLocalUrl(viewId: Int, path: String?) = apply {
    getView<ImageView>(viewId).localUrl(path ?: "")
}

fun KBaseViewHolder.setVideoLocalUrl(viewId: Int, path: String?) = apply {
    getView<ImageView>(viewId).videoLocalUrl(path ?: "")
}
