/*
 * Shortcuts to FuelHelper's request creators, taking either a url argument or a url string as
 * receiver.
 */
package com.example.game.network.ext

import com.example.game.network.fuel_helper.FuelHelper

fun post(url: String) = FuelHelper.getInstance().post(url)

/**
 * Both post functions would otherwise compile to the same static post(String).
 */
@JvmName("postUrl")
fun String.post() = FuelHelper.getInstance().post(this)

fun getReq(url: String) = FuelHelper.getInstance().getReq(url)

fun String.upload() = FuelHelper.getInstance().upload(this)
