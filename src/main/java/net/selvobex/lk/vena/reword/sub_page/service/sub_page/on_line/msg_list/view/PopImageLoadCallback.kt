/*
 * Image-load callback that logs at debug level, recording the item position on success and the
 * exception message on failure.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view

import android.util.Log

import net.selvobex.lk.vena.funds.util.ImgLoaderCallback

class PopImageLoadCallback(private val position: Int) : ImgLoaderCallback {
    override fun onSuccess() {
        Log.d("OnLineMsgListHeaderTwoP", "onSuccess: position$position")
    }

    override fun onError(e: Exception?) {
        // A null exception logs the text "null".
        Log.d("OnLineMsgListHeaderTwoP", "onError: ${e?.message}")
    }

}
