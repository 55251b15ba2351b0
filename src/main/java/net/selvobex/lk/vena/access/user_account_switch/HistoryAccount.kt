package net.selvobex.lk.vena.access.user_account_switch

import android.content.Context
import android.view.ViewGroup
import net.selvobex.lk.vena.funds.data_config.AuthUser

/**
 * The saved-account list of [TokenAuthViewPanel], showing its working copy.
 */
class HistoryAccount(mParentView: ViewGroup, private val owner: TokenAuthViewPanel, context: Context) :
    HistoryAccountViewPanel(context, mParentView) {

    override fun onAccountList(): List<AuthUser> = owner.mLs
}
