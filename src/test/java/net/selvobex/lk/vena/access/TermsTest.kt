/*
 * Checks that the privacy, service-terms and registration-agreement links load pages served by the
 * local game server. page reads the URL that a WebView last loaded, asserts that it points at that
 * server, and fetches the same URL directly to check the page's text. The first two pages open in
 * the login panel's own web view, and its back button returns to the panel between them.
 */
package net.selvobex.lk.vena.access

import android.webkit.WebView
import com.caldario.host.GameRule
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.web.WebViewBroad
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** A9/W1: the terms, privacy and registration pages are the server's. */
@RunWith(RobolectricTestRunner::class)
class TermsTest {
    @get:Rule
    val game = GameRule()

    @Before
    fun start() = loggedOut()

    /**
     * The shadow WebView only records the URL, so the page text is fetched here over HTTP.
     */
    private fun page(web: WebView): String {
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url, url.startsWith("http://127.0.0.1:${GameRule.PORT}/"))
        return URL(url).readText()
    }

    @Test
    fun theLoginScreenShowsTheServersTermsPages() {
        val screen = LoginScreen(game).open()
        screen.tap(R.id.tv_policy)
        assertTrue(page(screen.view(R.id.web_view_frame)).contains("隐私政策"))
        screen.tap(R.id.img_web_view_back)
        screen.tap(R.id.tv_server)
        assertTrue(page(screen.view(R.id.web_view_frame)).contains("服务条款"))
        screen.tap(R.id.img_web_view_back)
        screen.tap(R.id.tv_other_login)
        screen.tap(R.id.btn_mobile_reg_policy)
        // The registration agreement opens in its own WebViewBroad activity rather than in the
        // panel's web view.
        val broad = game.started<WebViewBroad>()
        assertTrue(page(broad.findViewById(R.id.web_view_frame)).contains("用户注册协议"))
    }
}
