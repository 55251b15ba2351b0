/*
 * Screen state: whether the button is enabled, and the model for each scope type.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model

data class MainViewModelViewState(
    val isButtonEnabled: Boolean,
    val scopeStates: Map<ScopeType, ScopeModel>
)
