package com.example.game.network.fuel_helper.fuel_context

import android.content.Context

/**
 * The application context the network layer reads; set where the program starts the SDK.
 */
class FuelGlobals private constructor() {
    lateinit var context: Context

    companion object {
        @JvmStatic
        val instance = FuelGlobals()
    }
}
