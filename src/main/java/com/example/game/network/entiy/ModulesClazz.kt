package com.example.game.network.entiy

/**
 * The type an answer's data is parsed into.
 */
class ModulesClazz<T>(val clazz: Class<T>)
