package net.selvobex.lk.vena.catching

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.hook.LKAccording
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject

/**
 * Catches the server's "token expired" answer (code 400) to a logged-in user's request and tells
 * the SDK's screens (local broadcast user_out_of_token), which send the user to log in again.
 */
class HttpsInter : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val code = runCatching { JSONObject(response.peekBody(1L shl 20).string()).optInt("code") }.getOrNull()
        if (code == AuthInfo.REQUEST_HTTP_RESULT_CODE_400 && !AuthInfo.isLoginOut()) {
            LocalBroadcastManager.getInstance(LKAccording.getContext())
                .sendBroadcast(Intent(AuthInfo.USER_OUT_OF_TOKEN).putExtra("GiftBagV2Result", true))
        }
        return response
    }
}
