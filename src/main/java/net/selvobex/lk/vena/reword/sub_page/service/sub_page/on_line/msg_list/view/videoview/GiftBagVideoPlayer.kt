package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view.videoview

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JzvdStd

/**
 * The chat's video player: JiaoZi's standard player with its controls and poster.
 */
class GiftBagVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    JzvdStd(context, attrs)
