/*
 * The outcomes of a Facebook login: success with its AuthData, cancel, or an error message.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import net.selvobex.lk.vena.funds.util.otherlogin.AuthData

interface JsFacebookLoginCallBack {
    fun onSuccess(authData: AuthData)
    fun onCancel()
    fun onError(message: String)
}
