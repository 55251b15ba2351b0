package net.selvobex.lk.vena.extra_helper.luban

import java.io.File

/**
 * Told, on the main thread, when a picture's compression starts and what it gave.
 */
interface OnCompressListener {
    fun onStart()

    fun onSuccess(file: File?)

    fun onError(e: Throwable?)
}
