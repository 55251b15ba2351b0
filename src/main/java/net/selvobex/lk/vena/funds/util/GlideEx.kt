/*
 * Extension on a Glide 3 request that attaches a listener forwarding the result to an
 * ImgLoaderCallback and then hands the builder to block. A null callback makes the listener a
 * no-op. The listener is attached before block runs, so block receives a builder that already
 * carries it.
 */
package net.selvobex.lk.vena.funds.util

import com.bumptech.glide.DrawableRequestBuilder
import com.bumptech.glide.DrawableTypeRequest
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * 给请求加上结果回调，再由 block 完成请求（占位图、into 等）
 */
fun <M> DrawableTypeRequest<M>.antis(callback: ImgLoaderCallback?, block: (DrawableRequestBuilder<M>) -> Unit) {
    block(listener(object : RequestListener<M, GlideDrawable> {
        override fun onException(e: Exception?, model: M, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
            callback?.onError(e)
            callback?.onFail()
            // Returning false here and in onResourceReady leaves Glide's default handling in
            // place: the error drawable on failure and the loaded drawable set on success.
            return false
        }

        override fun onResourceReady(resource: GlideDrawable?, model: M, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
            callback?.onSuccess()
            return false
        }
    }))
}

/**
 * 本地文件的请求，同 antis
 */
fun <M> DrawableTypeRequest<M>.antisLocal(callback: ImgLoaderCallback?, block: (DrawableRequestBuilder<M>) -> Unit) = antis(callback, block)
