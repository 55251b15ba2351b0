/*
 * Stores a list of OnLineMsgBean items per indexId as a single JSON string in a LitePal row
 * wrapped by OnLineMsgBeanWrapper, and reads that list back. saveOnLineMsg serializes the whole
 * collection with Gson and upserts by indexId. findOnLineMsg queries by indexId asynchronously,
 * parses the stored JSON array and rebuilds each element as the model matching its itemType, then
 * delivers the list through a callback. withLitePalHelper hands out one shared instance created
 * under a lock.
 */
package net.selvobex.lk.vena.data_base

import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.example.litepal.crud.LitePalSupport
import com.example.litepal.withKotlin.LitePal
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

/**
 * describe: litePal封装
 */
class LitePalHelper {

    companion object{
        private const val TAG = "LitePalHelper"

        @Volatile
        private var mInstance : LitePalHelper? = null

        @Synchronized
        fun withLitePalHelper() : LitePalHelper = mInstance ?: LitePalHelper().apply { mInstance = this }
    }


    /**
     * Matching on indexId replaces the stored list with msgs instead of appending to it; the write
     * runs asynchronously and its result is only logged.
     */
    fun saveOnLineMsg(mId : String,msgs : Collection<OnLineMsgBean>){
        OnLineMsgBeanWrapper()
            .setIndexId(mId)
            .setData(GsonUtils.toJson(msgs))
            .saveOrUpdateAsync("indexId = ?",mId)
            .listen {
                Log.d(TAG, "saveOnLineMsg: it $it")
            }
    }

    fun findOnLineMsg(mId : String , res : (List<OnLineMsgBean>) -> Unit){
        // Stays empty when no row matches or parsing fails, so res is still invoked, just with an
        // empty list.
        val mReturnData = mutableListOf<OnLineMsgBean>()
        Log.d(TAG, "findOnLineMsg: mId $mId")
        LitePal.where("indexId = ?",mId)
            .findAsync(OnLineMsgBeanWrapper::class.java)
            .listen {

                Log.d(TAG, "findOnLineMsg: it $it")

                // Only the first matching row is read, and any further rows with the same indexId
                // are ignored.
                if (it.isNotEmpty()){
                    val mBean = it.first()
                    val mData = mBean.data
                    Log.d(TAG, "findOnLineMsg: $mData")
                    try{
                        val mParse = JsonParser().parse(mData)

                        if (mParse is JsonArray){
                            for (mObj in mParse){
                                if (mObj is JsonObject){
                                    // 类型
                                    val itemType = mObj["itemType"].asInt

                                    // When several models share an itemType, the last one in
                                    // modelList() is used; elements whose itemType matches no
                                    // model are skipped.
                                    val model = OnLineMsgBean.modelList().filter {
                                        itemType == it.itemType
                                    }.lastOrNull()

                                    if (model == null){
                                        continue
                                    }
                                    val modelClass = model::class.java
                                    if (modelClass == null){
                                        continue
                                    }

                                    // Going through JSON again lets Gson build the element as the
                                    // matched model's runtime class, so fields specific to that
                                    // subclass are filled.
                                    val mParseData = GsonUtils.fromJson(GsonUtils.toJson(mObj),modelClass)
                                    mReturnData.add(mParseData)

                                }
                            }
                        }

                    }catch (e : java.lang.Exception){
                        // Malformed JSON or a missing itemType stops the loop here, but items
                        // parsed before the failure are still returned.
                        e.printStackTrace()
                    }

                }
                // Runs inside the listen callback, so the caller gets the list only after the
                // asynchronous query has finished.
                res.invoke(mReturnData)
            }
    }


    private fun baseSave(support: LitePalSupport){
        support.saveOrUpdate()
        support.saveAsync().listen {
            Log.d(TAG, "baseSave: $it")
        }
    }





}
