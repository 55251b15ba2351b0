/*
 * The result of a download: the saved file, which may be null, or a failure.
 */
package net.selvobex.lk.vena.extra_helper.trade.ui

import java.io.File

interface OnDownloadListener {
    fun onDownloadSuccess(file: File?)
    fun onDownloadFailed()
}
