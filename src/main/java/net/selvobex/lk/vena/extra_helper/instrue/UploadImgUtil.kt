/*
 * Compresses local images with Luban into a cache folder, uploads each file to "/imagesUpload" and
 * passes the server file names to a callback; videos skip the compression step. Each stage
 * launches a coroutine on the main dispatcher in the caller's scope and uses suspendCoroutine to
 * turn callback APIs into suspend calls, handling files one after another. A failed compression
 * falls back to the original path, while a failed upload is left out of the result. With a null
 * scope nothing runs and the callback is never invoked.
 */
package net.selvobex.lk.vena.extra_helper.instrue

import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.FileUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.upload
import java.io.File
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selvobex.lk.vena.extra_helper.luban.Luban
import net.selvobex.lk.vena.extra_helper.luban.OnCompressListener
import net.selvobex.lk.vena.hook.LKAccording
import org.json.JSONException
import org.json.JSONObject

/**
 * describe: 帖子或者评论上传图片
 */
class UploadImgUtil private constructor(){

    /**
     * Swallows any exception thrown in the launched coroutines; when that happens the chain simply
     * stops and res is not called.
     */
    private val exceptionHandler : CoroutineExceptionHandler = CoroutineExceptionHandler { _, _ ->

    }

    /**
     * Result order follows mLocalFileLs but can be shorter: with three images where the second
     * upload fails, res gets two names.
     */
    fun onUploadImg(mContext : Context, mLocalFileLs : List<String>,mScope : CoroutineScope?, res : (List<String>) -> Unit){
        // 压缩
        withCompress(mContext,mScope, mLocalFileLs){ mCompressFiles ->
            // 上传
            uploadingImg(mCompressFiles,mScope){ mImgLs ->
                // 返回
                res.invoke(mImgLs)
            }
        }

    }

    /**
     * 上传视频
     */
    fun onUpLoadVideo(mLocalFileLs : List<String>,mScope : CoroutineScope?, res : (List<String>) -> Unit){
        // 不用压缩
        // 上传 视频
        uploadingImg(mLocalFileLs,mScope) { mVideoLs ->
            res.invoke(mVideoLs)
        }
    }



    /**
     * 逐个上传，返回上传成功的文件名
     */
    private fun uploadingImg(mLocalFileLs : List<String>,mScope : CoroutineScope?, res : (List<String>) -> Unit){
        // Uploads run one at a time, because each inUpLoadImg suspends until its request succeeds,
        // fails or is cancelled.
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            val mNetPathLs = mutableListOf<String>()
            for (mFile in mLocalFileLs) {
                val mData = inUpLoadImg(mFile)
                if (mData.isSuccess) {
                    mNetPathLs.add(mData.mFilePath)
                }
            }
            res.invoke(mNetPathLs)
        }
    }


    /**
     * 读取 返回的 json
     * 获取 file_name 即可
     */
    internal suspend fun inUpLoadImg(mFile : String) : FileData{
        // The success, failure and cancel branches each resume the coroutine, so the upload loop
        // moves on after any of those outcomes.
        return suspendCoroutine { coroutine ->

            "/imagesUpload".upload()
                .file(mFile)
                .asyncJsonString { resultCall ->
                    resultCall.successRaw {
                        // The result keeps the server file_name, not the local path; an answer
                        // without a readable info object counts as a failed upload.
                        try {
                            onUpLoadImgParse(it){ mName ->
                                coroutine.resume(FileData(mName))
                            }
                        } catch (e: JSONException) {
                            coroutine.resume(FileData(isSuccess = false, msg = e.toString()))
                        }
                    }
                    resultCall.failure {
                        coroutine.resume(FileData(isSuccess = false, msg = it.toString()))
                    }
                    resultCall.cancel {
                        coroutine.resume(FileData(isSuccess = false, msg = "cancel"))
                    }
                }
        }
    }


    // 返回json数据 里面的 file_name字段
    @Throws(JSONException::class)
    internal fun onUpLoadImgParse(json : String, res : (String) -> Unit){
        // Throws JSONException when the body is not an object or lacks "info"; a missing file_name
        // gives an empty string, which still counts as success.
        val jsonObject = JSONObject(json)
        val jsonInfo = jsonObject.getJSONObject("info")
        val fileName = jsonInfo.optString("file_name")
        res.invoke(fileName)
    }






    /**
     * 压缩
     */
    private fun withCompress(mContext: Context, mScope : CoroutineScope?, mLocalFileLs : List<String>, res : (List<String>) -> Unit){
        // Every input adds one path, so the output keeps the size and order of mLocalFileLs.
        mScope?.launch(Dispatchers.Main + exceptionHandler) {

            // 开始 压缩
            val mCompressLs = mutableListOf<String>()
            for (mFile in mLocalFileLs) {
                val mData = onCompressV2(mContext, mFile)
                mCompressLs.add(mData.mFilePath)
            }
            res.invoke(mCompressLs)
        }
    }




    /**
     * V2版本 路径的
     */
    internal suspend fun onCompressV2(mContext: Context, mLocalFile : String) : FileData{
        return suspendCoroutine { coroutine ->
            Luban.with(mContext)
                .load(mLocalFile)                    //传入要压缩的图片
                .ignoreBy(100)                  //忽略不压缩图片的大小
                .setTargetDir(getPath())        //设置压缩后文件存储位置
                .setFocusAlpha(false)

                .filter {
                    // Paths that are empty or end in ".gif" in any letter case are excluded from
                    // compression by this filter.
                    !(TextUtils.isEmpty(it) || it.lowercase(Locale.CHINESE).endsWith(".gif"))
                }
                .setCompressListener(object : OnCompressListener{
                    override fun onStart() {

                    }

                    override fun onSuccess(file: File?) {

                        // A null file yields an empty path, which withCompress still passes on for
                        // upload.
                        val mPath = file?.path ?: ""
                        coroutine.resume(FileData(mPath))
                    }

                    override fun onError(e: Throwable?) {
                        // On error the original uncompressed file is used, so the image is still
                        // uploaded.
                        coroutine.resume(FileData(mLocalFile))
                    }

                }).launch()
        }
    }

    private fun getPath(): String {
        // The directory under the app cache is created if it is missing before Luban writes into
        // it; the returned path ends with a slash.
        val path = LKAccording.getContext().cacheDir.absolutePath + "/LuBanImage/"
        val file = File(path)
        FileUtils.createOrExistsDir(file)
        return path
    }


    /**
     * Defaults describe a success, so failure paths set isSuccess = false explicitly and put the
     * error text or "cancel" in msg.
     */
    internal data class FileData(val mFilePath: String = "",val isSuccess : Boolean = true,val msg : String = "")


    companion object{
        /**
         * The SYNCHRONIZED lazy builds the instance on the first getInstance call, only once even
         * under concurrent access.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            UploadImgUtil()
        }

        private const val TAG = "UploadImgUtil"


        fun getInstance() : UploadImgUtil = instanceLazy.value
    }
}
