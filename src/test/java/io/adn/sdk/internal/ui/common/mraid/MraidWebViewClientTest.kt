package io.adn.sdk.internal.ui.common.mraid

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MraidWebViewClientTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Shared by every client and cancelled after each test, which stops the collectors.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val webView = WebView(context)
    /**
     * Every client() made in a test appends here, so the second test sees both of its clients'
     * results.
     */
    private val results = mutableListOf<Result<Unit>>()

    /** A client whose load results are collected, as its ad view does before loading the page. */
    private fun client() = MraidWebViewClient(context, scope).also { client ->
        scope.launch { client.loadResult.collect { results += it } }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun cancelScope() = scope.cancel()

    @Test
    fun servesTheBridgeAndTurnsCommandsIntoEvents() {
        val client = client()
        val events = mutableListOf<MraidWebViewEvent>()
        scope.launch { client.event.collect { events += it } }
        idle()

        // The first mraid.js request gets the adn.mraid.js asset byte for byte; a repeat request
        // and any other URL are not intercepted.
        val bridge = client.shouldInterceptRequest(webView, request("https://cdn.example/ad/mraid.js"))
        assertArrayEquals(context.assets.open("adn.mraid.js").readBytes(), bridge!!.data.readBytes())
        assertNull(client.shouldInterceptRequest(webView, request("https://cdn.example/ad/mraid.js")))
        assertNull(client.shouldInterceptRequest(webView, request("https://cdn.example/ad/index.html")))

        // The URL holds ? and &, so it must be encoded; the Open event carries it decoded.
        val storeUrl = "https://store.example/app?id=1&ref=ad"
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mraid://open?url=" + Uri.encode(storeUrl))))
        // An unknown command yields no event, as the expected list shows.
        client.shouldOverrideUrlLoading(webView, request("mraid://resize"))
        client.shouldOverrideUrlLoading(webView, request("mraid://close"))
        client.onPageFinished(webView, "https://cdn.example/ad/index.html")
        idle()

        assertEquals(listOf(MraidWebViewEvent.Open(storeUrl), MraidWebViewEvent.Close), events)
        assertEquals(listOf(Result.success(Unit)), results)
    }

    @Test
    fun onlyTheFirstOutcomeIsReportedAndFailuresAreLoadErrors() {
        val failed = client()
        // The error comes before the page finishes, and the later onPageFinished adds no second
        // result, so this client reports only the error.
        failed.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://cdn.example/ad/")
        failed.onPageFinished(webView, "https://cdn.example/ad/")
        // A gone render process also counts as a load error, and returning true keeps the app
        // process alive.
        assertTrue(client().onRenderProcessGone(webView, null))
        idle()

        // There are two results, one for each client.
        assertEquals(2, results.size)
        results.forEach { assertEquals(AdError.WebviewLoadError, (it.exceptionOrNull() as AdException).error) }
        // The error's message is the description passed to onReceivedError.
        assertEquals("net::ERR_NAME_NOT_RESOLVED", results.first().exceptionOrNull()!!.message)
    }
}

/** A plain GET request for [url], as a WebView hands it to the client. */
internal fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = false
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
