package net.selvobex.lk.vena.funds.config_holder

import net.selvobex.lk.vena.hook.LKAccording

/**
 * The addresses of the terms pages, on the game API's server.
 */
object LKPath {
    @JvmStatic
    fun policyIdeal(): String = LKAccording.getConfigurator().urlWrapper("/policy")

    @JvmStatic
    fun serviceIdeal(): String = LKAccording.getConfigurator().urlWrapper("/service")

    @JvmStatic
    fun registerProtocol(): String = LKAccording.getConfigurator().urlWrapper("/protocol")
}
