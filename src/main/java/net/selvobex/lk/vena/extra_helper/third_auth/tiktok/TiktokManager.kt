/*
 * Runs the TikTok login flow through a single shared instance. logIn keeps the caller's callback
 * and starts an authorize request with the scopes currently switched on. The callback screen then
 * calls updateGrantedScope and accessTokens, which exchanges the code for a token, caches the
 * token, fetches the user info, and reports back on the main thread. The same stored PKCE code
 * verifier and the same redirect URI must be used in the request and in the exchange. logOut
 * revokes the cached token, and clear and resetCallBack release the per-login state.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok

import android.app.Activity

import androidx.arch.core.executor.ArchTaskExecutor

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.tiktok.open.sdk.auth.AuthApi
import com.tiktok.open.sdk.auth.AuthRequest
import com.tiktok.open.sdk.auth.utils.PKCEUtils

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model.AccessTokenResponse
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model.MainViewModelViewState
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model.ScopeModel
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model.ScopeType
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model.UserInfoQuery
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model.UserInfoTiktok
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.uitl.TiktokACache
import net.selvobex.lk.vena.funds.util.KKPreference
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording

/**
 * The constructor is private, and the instance getter creates the object on first access and then
 * reuses it.
 */
class TiktokManager private constructor() {
    fun logIn(activity: Activity, mCallBack: TiktokLoginCallBack?) {
        // The callback is replaced even when onAuthorize returns early because an AuthApi is still
        // held.
        this.mCallBack = mCallBack
        onAuthorize(activity)
    }

    fun interface TiktokLoginCallBack {
        fun onAccessToken(authData: AuthData)
    }

    companion object {
        private const val accessTokenSaveKey = "accessTokenSaveKey"

        private var mTiktokManager: TiktokManager? = null

        val instance: TiktokManager
            get() = mTiktokManager ?: TiktokManager().also { mTiktokManager = it }
    }

    private var mCallBack: TiktokLoginCallBack? = null
    private var mAuthApi: AuthApi? = null
    private fun onAuthorize(mContext: Activity) {
        // Only one authorize request can be open at a time. The guard lifts when the callback
        // screen is destroyed and calls clear.
        if (mAuthApi != null) return
        mAuthApi = AuthApi(mContext)
        val mScope = grantType() //scope
        val redirectUri: String = redirectUri()
        val request = AuthRequest(tiktokClientKey(), mScope, redirectUri, codeVerifier())
        LogUtils.dTag("onAuthorize mScope", mScope)
        LogUtils.dTag("onAuthorize redirectUri", redirectUri)
        mAuthApi?.authorize(request, AuthApi.AuthMethod.TikTokApp)
    }

    /**
     * Joins the values of all scopes whose isOn is set, using joinToString's default ", "
     * separator. With the initial state, only the basic user info scope is sent, as a single value
     * with no separator.
     */
    private fun grantType(): String {
        val alreadyRequestedScopes = mutableListOf<String>()
        val trueKeys: List<ScopeType> =
            viewState.scopeStates.filter { it.value.isOn }
                .map { it.key }

        trueKeys.forEach { mScopeType ->
            alreadyRequestedScopes.add(mScopeType.value)
        }
        return alreadyRequestedScopes.joinToString()
    }

    /**
     * linkedMapOf keeps insertion order, so the scope string always lists basic, then video
     * upload, then video list. The basic scope starts on and has enable set to false.
     */
    private var viewState: MainViewModelViewState = MainViewModelViewState(
        isButtonEnabled = false,
        scopeStates = linkedMapOf<ScopeType, ScopeModel>().apply {
            put(
                ScopeType.USER_INFO_BASIC,
                ScopeModel(
                    ScopeType.USER_INFO_BASIC,
                    description = R.string.lk_basic_scope_description,
                    isOn = true,
                    enable = false
                )
            )
            put(
                ScopeType.VIDEO_UPLOAD,
                ScopeModel(
                    ScopeType.VIDEO_UPLOAD,
                    description = R.string.lk_video_upload_scope_description,
                    isOn = false,
                    enable = true
                )
            )
            put(
                ScopeType.VIDEO_LIST,
                ScopeModel(
                    ScopeType.VIDEO_LIST,
                    description = R.string.lk_video_list_scope_description,
                    isOn = false,
                    enable = true
                )
            )
        }
    )

    /**
     * The verifier is kept under a key derived from the package name. The authorize request and
     * the later token exchange therefore read the same value, as PKCE needs. A missing or empty
     * stored value makes a new verifier and saves it.
     */
    private fun codeVerifier(): String {
        val key = "${AppUtils.getAppPackageName()}_key_code_verifier"
        val mCodeVerifier = KKPreference.getInstance().getCustomAppProfile(key) ?: ""
        if (mCodeVerifier.isEmpty()) {
            val newVerifier = PKCEUtils.generateCodeVerifier()
            KKPreference.getInstance().addCustomAppProfile(key, newVerifier)
            return newVerifier
        }
        return mCodeVerifier
    }

    /**
     * The same URI is passed to the authorize request, to the response parsing in the callback
     * screen, and to the token exchange.
     */
    fun redirectUri(): String {
        return "game365ego://" + AppUtils.getAppPackageName() + "/callback/"
    }

    val authApi: AuthApi? get() = mAuthApi

    val callBack: TiktokLoginCallBack? get() = mCallBack

    fun tiktokClientKey(): String {
        return LKAccording.getContext().getString(R.string.lk_tiktok_client_key)
    }

    fun tiktokClientSecret(): String {
        return LKAccording.getContext().getString(R.string.lk_tiktok_client_secret)
    }

    /**
     * Called from [TiktokCallbackBroad] with the scopes granted by the user.
     */
    fun updateGrantedScope(grantedPermissions: String) {

        // Parts that ScopeType.fromValue cannot map are dropped. Scopes that are absent from the
        // list are switched off, including the basic one.
        val scopeTypes = grantedPermissions.split(",").mapNotNull { scopeString ->
            ScopeType.fromValue(scopeString)
        }

        // builds the updated scope map and keeps it, so the next request asks for these scopes
        viewState = viewState.copy(scopeStates = viewState.scopeStates.mapValues { (key, scopeModel) ->
            if (scopeTypes.contains(key)) {
                scopeModel.copy(isOn = true)
            } else {
                scopeModel.copy(isOn = false)
            }
        })
    }

    /**
     * Exchanges the auth code for an access token, then loads the user info with it.
     */
    fun accessTokens(authCode: String, mAccessTokensCallBack: TiktokAccessTokensCallBack) {
        // An error takes precedence. A null response without an error returns without calling
        // either callback method, so the waiting screen is not told.
        UserInfoQuery.getAccessToken(authCode, redirectUri(), codeVerifier()) { tokenResponse, exp ->
            if (null != exp) {
                onHandleFailure(exp, LKAccording.getContext().getString(R.string.lk_access_token_error), mAccessTokensCallBack)
                return@getAccessToken
            }
            if (null == tokenResponse) return@getAccessToken
            // The token is cached before the user info request, so logOut can find it even if that
            // request fails.
            onSave(tokenResponse)
            // The header value is built as the token type, a space, then the token, for example
            // "Bearer abc".
            UserInfoQuery.getUserInfo("${tokenResponse.tokenType} ${tokenResponse.accessToken}") { userInfo, ex ->
                if (null != ex) {
                    onHandleFailure(ex, LKAccording.getContext().getString(R.string.lk_user_info_error), mAccessTokensCallBack)
                    return@getUserInfo
                }
                if (null == userInfo) return@getUserInfo
                onHandleRes(userInfo, mAccessTokensCallBack)
            }
        }
    }

    /**
     * A null response stores an empty string, which onGetToken treats as having no token. The
     * third argument is passed unchanged to TiktokACache.put.
     */
    private fun onSave(mTokenResponse: AccessTokenResponse?) {
        TiktokACache.getInstance().put(
            accessTokenSaveKey,
            if (mTokenResponse == null) "" else GsonUtils.toJson(mTokenResponse),
            31104000
        )
    }

    /**
     * An empty cache entry or JSON that Gson cannot parse both yield null.
     */
    private fun onGetToken(): AccessTokenResponse? {
        val mAccountStr = TiktokACache.getInstance().getAsString(accessTokenSaveKey) ?: ""
        if (mAccountStr.isEmpty()) return null
        return try {
            GsonUtils.fromJson<AccessTokenResponse?>(mAccountStr, AccessTokenResponse::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun onHandleRes(mUserInfoTiktok: UserInfoTiktok, mAccessTokensCallBack: TiktokAccessTokensCallBack) {
        // Posting to the main thread lets the callback finish the screen and touch UI from the
        // network callback.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            mAccessTokensCallBack.onAccessToken(mUserInfoTiktok)
        }
    }

    private fun onHandleFailure(errorMsg: String, errorMsgPresent: String, mAccessTokensCallBack: TiktokAccessTokensCallBack) {
        // The raw error only goes to the log, and the caller receives the localized message
        // instead.
        LogUtils.dTag("onHandleFailure", errorMsg)
        ArchTaskExecutor.getInstance().executeOnMainThread {
            mAccessTokensCallBack.onAccessTokenFailed(errorMsgPresent)
        }
    }

    interface TiktokAccessTokensCallBack {
        fun onAccessToken(userInfo: UserInfoTiktok)
        fun onAccessTokenFailed(message: String)
    }

    //==退出登录===
    fun logOut() {
        // With no cached token, nothing is sent. The revoke result is ignored, and the cache is
        // cleared whether revoking succeeded or failed.
        val token = onGetToken() ?: return
        UserInfoQuery.revokeAccess(token.accessToken) { _, _ ->
            onHandleLogOutResult()
        }
    }

    private fun onHandleLogOutResult() {
        ArchTaskExecutor.getInstance().executeOnMainThread { onSave(null) }
    }

    fun clear() {
        mAuthApi = null
    }

    fun resetCallBack() {
        mCallBack = null
    }
}
