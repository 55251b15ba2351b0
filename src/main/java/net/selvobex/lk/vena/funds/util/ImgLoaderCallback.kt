package net.selvobex.lk.vena.funds.util

/**
 * 图片加载结果；失败时先回调 onError 再回调 onFail
 */
interface ImgLoaderCallback {
    fun onSuccess() {}

    fun onError(e: Exception?) {}

    fun onFail() {}
}
