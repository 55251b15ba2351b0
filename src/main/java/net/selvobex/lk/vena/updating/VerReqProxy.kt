package net.selvobex.lk.vena.updating

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.AppUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.data_config.AuthInfo

/**
 * The update check: the login answer names the newest version, whether it is forced and where
 * to download it. A newer version than this app's asks the user to update; a forced one can't
 * be put off.
 */
class VerReqProxy private constructor() {

    fun onCheck(mActivity: Activity) {
        val user = AuthInfo.getLogInUser() ?: return
        val download = user.download
        if (user.version <= AppUtils.getAppVersionCode() || download.isNullOrEmpty()) return
        val forced = user.force == 1
        AlertDialog.Builder(mActivity)
            .setMessage(mActivity.getString(R.string.lk_str_update_content, user.edition ?: ""))
            .setCancelable(!forced)
            .setPositiveButton(R.string.lk_str_update) { _, _ ->
                mActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(download)))
            }
            .apply { if (!forced) setNegativeButton(R.string.lk_str_update_later, null) }
            .show()
    }

    companion object {
        private var mInstance: VerReqProxy? = null

        @JvmStatic
        fun getInstance(): VerReqProxy = mInstance ?: VerReqProxy().also { mInstance = it }
    }
}
