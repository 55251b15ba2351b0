/*
 * Fourteen constants. An enum's name() and ordinal follow its declaration, so renaming or
 * reordering a constant changes any value derived from it.
 */
package net.selvobex.lk.vena.funds.config_holder

/**
 * Keys of StaticHolder's configuration map.
 */
enum class StaticHolderKeys {
    CONFIG_READY, GameId, GameKey, InitReFreshToken, ReFreshTokenOver, GameBaseUrlCrypt, GameBaseUrl,
    GameApiUrl, GameBackground, GameMsgRead, ApiInterceptor, GameLoadingLayout, GameRequestWaiting, COOKIEJAR
}
