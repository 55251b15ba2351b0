package net.selvobex.lk.vena.funds.util

import com.google.gson.annotations.SerializedName

/**
 * 悬浮菜单按钮配置
 */
data class MenuButtonConfig(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("pos") val pos: Int = 0
)
