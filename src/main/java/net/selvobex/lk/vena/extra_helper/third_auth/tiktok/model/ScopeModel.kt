/*
 * One scope's state: its type, a string resource describing it, and its on and enabled flags.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model

import androidx.annotation.StringRes

data class ScopeModel(
    val type: ScopeType,
    @StringRes val description: Int,
    val isOn: Boolean,
    val enable: Boolean
)
