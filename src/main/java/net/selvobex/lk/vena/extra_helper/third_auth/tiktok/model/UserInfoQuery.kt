/*
 * Each call builds an OkHttp request from the open API base string resource plus a path, then
 * hands it to onCall with the class Gson should parse into. The token exchange and revoke calls
 * post a form that starts with the client key and secret from TiktokManager. The user info call
 * sends a GET with the caller's Authorization header and unwraps the data from UserInfoResponse.
 * One OkHttpClient is shared by all calls.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model

import com.blankj.utilcode.util.GsonUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.TiktokManager
import net.selvobex.lk.vena.hook.LKAccording
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * TikTok's open API (token, user info, revoke) at the address the lk_tiktok_open_api setting
 * names. Answers come back on OkHttp's thread: (value, null), or (null, error).
 */
object UserInfoQuery {
    private val mClient = OkHttpClient()

    fun getAccessToken(code: String, redirectUri: String, codeVerifier: String, callBack: (AccessTokenResponse?, String?) -> Unit) {
        val body = clientForm()
            .add("code", code)
            .add("grant_type", "authorization_code")
            .add("redirect_uri", redirectUri)
            .add("code_verifier", codeVerifier)
            .build()
        // Under PKCE, the verifier must be the one whose challenge was sent with the authorization
        // request.
        onCall(Request.Builder().url(url("/v2/oauth/token/")).post(body).build(), AccessTokenResponse::class.java, callBack)
    }

    fun getUserInfo(authorization: String, callBack: (UserInfoTiktok?, String?) -> Unit) {
        // Only open_id and display_name are requested, the two fields UserInfoTiktok maps.
        val request = Request.Builder().url(url("/v2/user/info/?fields=open_id,display_name"))
            .header("Authorization", authorization).build()
        onCall(request, UserInfoResponse::class.java) { response, error -> callBack(response?.getUserInfoData(), error) }
    }

    fun revokeAccess(accessToken: String, callBack: (Any?, String?) -> Unit) {
        val body = clientForm().add("token", accessToken).build()
        // The answer is parsed as Any, so callers learn only success or the error text.
        onCall(Request.Builder().url(url("/v2/oauth/revoke/")).post(body).build(), Any::class.java, callBack)
    }

    private fun url(path: String) = LKAccording.getContext().getString(R.string.lk_tiktok_open_api) + path

    private fun clientForm() = FormBody.Builder()
        .add("client_key", TiktokManager.instance.tiktokClientKey())
        .add("client_secret", TiktokManager.instance.tiktokClientSecret())

    private fun <T> onCall(request: Request, clazz: Class<T>, callBack: (T?, String?) -> Unit) {
        mClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callBack(null, e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string().orEmpty()
                // A non-2xx status is reported without parsing. For example, a 401 gives "401 "
                // followed by the body.
                if (!response.isSuccessful) return callBack(null, "${response.code} $body")
                try {
                    // A body Gson cannot parse ends in the catch and is reported as the
                    // exception's text.
                    callBack(GsonUtils.fromJson(body, clazz), null)
                } catch (e: Exception) {
                    callBack(null, e.toString())
                }
            }
        })
    }
}
