/*
 * Keeps java.net connections and the WebView on one cookie jar: put keeps the ordinary store and
 * also copies every Set-Cookie or Set-Cookie2 value, matched case-insensitively, into the
 * WebView's manager for that URI, while get ignores the store and the request headers and answers
 * only with the WebView's cookie string.
 */
package cookie

import java.net.CookieManager
import java.net.CookiePolicy
import java.net.CookieStore
import java.net.URI

/**
 * The java.net cookie handler that shares its cookies with the WebView's CookieManager: cookies
 * that connections receive reach the WebView, and connections send the WebView's cookies.
 */
class WebCookieManager(store: CookieStore?, policy: CookiePolicy?) : CookieManager(store, policy) {
    private val webCookies = android.webkit.CookieManager.getInstance()

    override fun put(uri: URI, responseHeaders: Map<String, List<String>>) {
        super.put(uri, responseHeaders)
        responseHeaders.filterKeys { it.equals("Set-Cookie", true) || it.equals("Set-Cookie2", true) }
            .values.flatten().forEach { webCookies.setCookie(uri.toString(), it) }
    }

    override fun get(uri: URI, requestHeaders: Map<String, List<String>>): Map<String, List<String>> =
        mapOf("Cookie" to listOfNotNull(webCookies.getCookie(uri.toString())))
}
