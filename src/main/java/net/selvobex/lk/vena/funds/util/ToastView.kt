/*
 * Java-static wrappers that show a Toasty info toast, short or long. Both go through Toasty.info,
 * so its queue setting decides whether the previous toast is cancelled.
 */
package net.selvobex.lk.vena.funds.util

import android.content.Context
import android.widget.Toast
import net.selvobex.lk.vena.funds.components.toasty.Toasty

object ToastView {
    /**
     * 提示；空内容不提示
     */
    @JvmStatic
    fun toastInfo(context: Context?, msg: CharSequence?) {
        if (context == null || msg.isNullOrEmpty()) return
        Toasty.info(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * 登录用户的信息提示，显示时间较长
     */
    @JvmStatic
    fun toastUserInfo(context: Context?, msg: CharSequence?) {
        if (context == null || msg.isNullOrEmpty()) return
        Toasty.info(context, msg, Toast.LENGTH_LONG).show()
    }
}
