package net.selvobex.lk.vena.extra_helper.instrue

import android.content.Context
import android.content.pm.PackageManager

object JChannelUtil {
    /**
     * The channel the app is published through (the manifest's "lk_channel" meta-data), or null.
     */
    @JvmStatic
    fun getChannel(context: Context): String? = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString("lk_channel")
}
