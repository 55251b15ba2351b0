/*
 * Each cookie is keyed by name|domain|path, so a newer cookie with the same three replaces the
 * older one. The constructor reloads the file. Each response that sets cookies merges them, drops
 * expired ones and rewrites the whole file, and requests get only unexpired cookies that match
 * their url.
 */
package com.example.game.network.cookie

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.io.File

/**
 * Cookies kept in memory and in a file (one "url<TAB>Set-Cookie" line each), so they outlive the
 * process.
 */
class JaCookieStore(private val file: File) : CookieJar {
    private val cookies = LinkedHashMap<String, Cookie>()

    init {
        if (file.exists()) file.readLines().forEach { line ->
            val tab = line.indexOf('\t')
            // A line with no tab, a bad url or an unparsable cookie is skipped; expired cookies
            // are loaded too and are filtered out when a request asks for cookies.
            if (tab > 0) line.substring(0, tab).toHttpUrlOrNull()
                ?.let { Cookie.parse(it, line.substring(tab + 1)) }?.let { put(it) }
        }
    }

    private fun put(cookie: Cookie) {
        cookies["${cookie.name}|${cookie.domain}|${cookie.path}"] = cookie
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach { put(it) }
        val now = System.currentTimeMillis()
        this.cookies.values.removeAll { it.expiresAt < now }
        file.parentFile?.mkdirs()
        file.writeText(this.cookies.values.joinToString("") { "http://${it.domain}${it.path}\t$it\n" })
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        return cookies.values.filter { it.expiresAt >= now && it.matches(url) }
    }
}
