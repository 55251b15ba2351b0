package net.selvobex.lk.vena.extra_helper.view

/**
 * Told when FileVideoView starts uploading the picked video, then the server's name for it.
 */
interface FileVideoViewCallBack {
    fun onShowLoading()

    fun onResult(ls: MutableList<String?>)
}
