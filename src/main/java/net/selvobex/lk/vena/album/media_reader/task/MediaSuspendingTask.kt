package net.selvobex.lk.vena.album.media_reader.task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.selvobex.lk.vena.album.bean.AlbumFolder
import net.selvobex.lk.vena.album.bean.FunctionBean
import net.selvobex.lk.vena.album.media_reader.ImageMediaReader
import net.selvobex.lk.vena.album.media_reader.VideoMediaReader

/**
 * Scans the media store off the main thread and hands the folders (the all-files folder first) back
 * on the scope's thread.
 */
object MediaSuspendingTask {

    @JvmStatic
    fun getInstance() = this

    fun getMediaList(scope: CoroutineScope, bean: FunctionBean?, callback: (Collection<AlbumFolder>) -> Unit) {
        scope.launch {
            val reader = if (bean?.mediaType == "video") VideoMediaReader() else ImageMediaReader()
            callback(withContext(Dispatchers.IO) { reader.withFunctionBean(bean).allMediaFile })
        }
    }
}
