/*
 * Compares AuthUsers by lastLogInTime ascending, so a login at time 5 sorts before one at 9.
 */
package net.selvobex.lk.vena.access.user_account_switch

import net.selvobex.lk.vena.funds.data_config.AuthUser

/**
 * Oldest login first.
 */
class AccountOrder : Comparator<AuthUser> {
    override fun compare(o1: AuthUser, o2: AuthUser): Int = o1.lastLogInTime.compareTo(o2.lastLogInTime)
}
