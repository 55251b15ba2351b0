package net.selvobex.lk.vena.data_base

import com.example.litepal.crud.LitePalSupport

/**
 * describe: 在线客服聊天缓存, one row per work order: indexId is the work id, data the rows as JSON.
 */
class OnLineMsgBeanWrapper : LitePalSupport() {
    private var indexId: String? = null

    @JvmField
    var data: String? = null

    fun setIndexId(indexId: String) = apply { this.indexId = indexId }

    fun setData(data: String) = apply { this.data = data }
}
