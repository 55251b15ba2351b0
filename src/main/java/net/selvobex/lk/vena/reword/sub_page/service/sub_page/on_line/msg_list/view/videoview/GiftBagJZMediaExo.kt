package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view.videoview

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**
 * The media engine GiftBagVideoPlayer plays through; JiaoZi creates it for each player.
 */
class GiftBagJZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd)
