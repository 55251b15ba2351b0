package com.example.game.network.config

/**
 * Keys of FuelHelper's configuration map.
 */
enum class ConfigRequest {
    ApiInterceptor, BaseUrl, COOKIEJAR, DataMsg, DecApiUrl, LoaderLayout
}
