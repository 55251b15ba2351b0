/*
 * Image-load result that reports the loaded image's size on success. Neither method has a default,
 * so implementers must supply both.
 */
package net.selvobex.lk.vena.funds.util

import android.util.Size

interface ImgLoaderSizeCallback {
    fun onSuccess(size: Size)

    fun onError(e: Exception?)
}
