/*
 * Describes one work order parsed by Gson. Its helpers compare the string state code and the
 * serving flags, and fall back to defaults when media or loopTime is missing or bad.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

data class OnLineBean(
    @SerializedName("work_id") val work_id: String,
    @SerializedName("content") val content: String,
    @SerializedName("media") val media: List<String>? = null,
    @SerializedName("state") val state: String,
    @SerializedName("stateName") val stateName: String,
    @SerializedName("date") val date: String,
    @SerializedName("queueContent") val queueContent: String,
    @SerializedName("loopTime") val loopTime: String,
    @SerializedName("isServering") val isService: Int,
    @SerializedName("isServered") val isServiced: Int,

    ) {
    /**
     * States are compared as strings against the companion codes, so any other value makes all
     * three false.
     */
    fun onWaiting() = (state == state_unhanding)
    fun isHanding() = (state == state_handing)

    fun isHandOver() = (state == state_handed)
    /**
     * Returns serviceEndUp, which is true only when isServered is 1.
     */
    fun isAvailableService() = serviceEndUp()

    /**
     * A null media list becomes an empty list.
     */
    fun mediaLs() = media ?: emptyList()
    /**
     * An empty or non-numeric loopTime prints the stack trace and returns 2.
     */
    fun onLoopTime(): Long {
        return try {
            loopTime.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            2
        }
    }

    fun serviceEndUp() = (isServiced == 1)

    companion object {
        // 处理状态 0、等待处理；1、处理中；2、已处理
        const val state_unhanding = "0"
        const val state_handing = "1"
        const val state_handed = "2"
    }
}
