package net.selvobex.lk.vena.album.utils

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**
 * The media engine the album's video preview plays through; JiaoZi creates it for each player.
 */
class JZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd)
