package net.selvobex.lk.vena.extra_helper.view

/**
 * Told when FileImageView starts uploading the picked picture, then the server's name for it.
 */
interface FileImageViewCallback {
    fun onShowLoading()

    fun onResult(ls: MutableList<String?>)
}
