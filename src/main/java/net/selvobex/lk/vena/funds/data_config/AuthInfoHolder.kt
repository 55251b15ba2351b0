/*
 * Holds the signed-in AuthUser in one lazily created shared instance; assigning a user to it
 * immediately derives that user's decrypted token.
 */
package net.selvobex.lk.vena.funds.data_config

import kotlin.jvm.JvmStatic

class AuthInfoHolder private constructor() {
    //region Field
    var logInUser: AuthUser? = null
        set(value) {
            field = value
            // Assigning null skips the refresh; a non-null user has its token decrypted at the
            // moment of assignment.
            value?.refreshToken()
        }

    //endregion

    //region Init
    companion object {
        private var mHolder: AuthInfoHolder? = null

        @JvmStatic
        val instance: AuthInfoHolder
            get() {
                return mHolder ?: AuthInfoHolder()
                    .also {
                        mHolder = it
                    }
            }
    }
    //endregion
}
