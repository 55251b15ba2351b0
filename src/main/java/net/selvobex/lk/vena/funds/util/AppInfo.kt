package net.selvobex.lk.vena.funds.util

import net.selvobex.lk.vena.R

/**
 * The game's settings, shipped as string resources (values/strings_net.xml).
 */
object AppInfo {
    @JvmStatic
    fun gameId(): String = LuContext.getContext().getString(R.string.lk_game_id)

    @JvmStatic
    fun gameKey(): String = LuContext.getContext().getString(R.string.lk_game_key)

    /** The server's base URL, encrypted as StaticHolder.getBaseUrl decrypts it. */
    @JvmStatic
    fun baseUrlCrypt(): String = LuContext.getContext().getString(R.string.lk_base_url_crypt)

    @JvmStatic
    fun boxPackageName(): String = LuContext.getContext().getString(R.string.lk_box_package_name)
}
