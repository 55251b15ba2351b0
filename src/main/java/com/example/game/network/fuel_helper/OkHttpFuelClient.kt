/*
 * Fuel hands each request to executeRequest, which copies the method, url, headers and body into
 * an OkHttp call, runs it on the calling thread and wraps the answer as a Fuel Response;
 * awaitRequest makes the same blocking call.
 */
package com.example.game.network.fuel_helper

import com.github.kittinunf.fuel.core.Client
import com.github.kittinunf.fuel.core.Headers
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.requests.DefaultBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Runs Fuel's requests on OkHttp, with FuelHelper's interceptors and cookie jar.
 */
internal object OkHttpFuelClient : Client {
    /**
     * lazy, so FuelHelper's jar is first read on the first request.
     */
    private val jar by lazy { FuelHelper.getInstance().cookieJar() }
    private val base = OkHttpClient()

    override fun executeRequest(request: Request): Response {
        // Rebuilt for each request so the current interceptor list applies; newBuilder shares
        // base's connection pool.
        val client = base.newBuilder().cookieJar(jar)
            .apply { FuelHelper.getInstance().getInterceptors().forEach { addInterceptor(it) } }.build()
        // OkHttp refuses a body on GET and HEAD; other methods get one, possibly empty, typed by
        // the last Content-Type header.
        val body = if (request.method == Method.GET || request.method == Method.HEAD) null
        else request.body.toByteArray().toRequestBody(request[Headers.CONTENT_TYPE].lastOrNull()?.toMediaTypeOrNull())
        val builder = okhttp3.Request.Builder().url(request.url).method(request.method.value, body)
        request.headers.forEach { (name, values) -> values.forEach { builder.addHeader(name, it) } }
        // The body is read fully before use closes the response, so the returned body can still be
        // read; no body gives zero bytes.
        client.newCall(builder.build()).execute().use { res ->
            val bytes = res.body?.bytes() ?: ByteArray(0)
            return Response(
                request.url, res.code, res.message, Headers.from(res.headers.toMultimap()),
                bytes.size.toLong(), DefaultBody.from({ bytes.inputStream() }, { bytes.size.toLong() })
            )
        }
    }

    override suspend fun awaitRequest(request: Request) = executeRequest(request)
}
