package com.example.game.network.callback

/**
 * One request's outcome, handed to the caller on the main thread: exactly one of data (parsed),
 * raw (the data as JSON text), failure, or cancelled (the request never got an answer).
 */
class HttpResult<T>(
    val data: T? = null,
    val raw: String? = null,
    val failure: HttpFailure? = null,
    val cancelled: Boolean = false
)

fun <T> HttpResult<T>.success(block: T.(T) -> Unit) {
    data?.let { block(it, it) }
}

@JvmName("successOf")
fun <T> success(result: HttpResult<T>, block: T.(T) -> Unit) = result.success(block)

fun HttpResult<*>.successRaw(block: String.(String) -> Unit) {
    raw?.let { block(it, it) }
}

@JvmName("successRawOf")
fun successRaw(result: HttpResult<*>, block: String.(String) -> Unit) = result.successRaw(block)

fun HttpResult<*>.failure(block: HttpFailure.(HttpFailure) -> Unit) {
    failure?.let { block(it, it) }
}

@JvmName("failureOf")
fun failure(result: HttpResult<*>, block: HttpFailure.(HttpFailure) -> Unit) = result.failure(block)

fun HttpResult<*>.cancel(block: () -> Unit) {
    if (cancelled) block()
}

@JvmName("cancelOf")
fun cancel(result: HttpResult<*>, block: () -> Unit) = result.cancel(block)
