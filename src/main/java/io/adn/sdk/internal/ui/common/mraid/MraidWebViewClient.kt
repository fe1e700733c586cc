/*
 * Runs a WebView client for MRAID ad content. It serves requests from the app's assets through
 * WebViewAssetLoader and swaps the first mraid.js request for a bundled asset. It reports one load
 * outcome on loadResult and turns every navigation attempt into an MraidWebViewEvent on event.
 * Both shared flows have no replay, so collectors must subscribe before loading starts or they
 * miss the emissions that are launched on scope.
 */
package io.adn.sdk.internal.ui.common.mraid

import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

internal class MraidWebViewClient(
    context: Context,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : WebViewClientCompat() {

    /**
     * The "/" handler maps every path on the loader's default domain to the app's assets. Requests
     * for other domains get null from the loader, so the WebView loads them itself.
     */
    private val assetLoader = WebViewAssetLoader.Builder()
        .addPathHandler("/", WebViewAssetLoader.AssetsPathHandler(context.applicationContext))
        .build()

    /**
     * Only the first outcome is emitted. If onReceivedError fires and onPageFinished follows,
     * collectors see just the failure.
     */
    private var hasLoadCompleted = false
    /**
     * One-shot flag, so only the first mraid.js request is redirected.
     */
    private var isMraidInjected = false

    private val _loadResult: MutableSharedFlow<Result<Unit>> = MutableSharedFlow()
    val loadResult: SharedFlow<Result<Unit>> = _loadResult

    private val _event: MutableSharedFlow<MraidWebViewEvent> = MutableSharedFlow()
    val event: SharedFlow<MraidWebViewEvent> = _event

    private fun emitEvent(event: MraidWebViewEvent): Job {
        return scope.launch { _event.emit(event) }
    }

    private fun handleLoadComplete(result: Result<Unit>) {
        if (hasLoadCompleted) return
        hasLoadCompleted = true
        scope.launch {
            _loadResult.emit(result)
        }
    }

    private fun handleOverrideUrlLoading(uri: Uri) {
        val event = MraidWebViewEvent.from(uri)
        if (event != null) {
            emitEvent(event)
        }
    }

    private fun onLoadFailure(exception: AdException) =
        handleLoadComplete(Result.failure(exception))

    private fun onLoadSuccess() =
        handleLoadComplete(Result.success(Unit))

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        onLoadSuccess()
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        onLoadFailure(AdException(AdError.WebviewLoadError, description))
        Log.d(TAG, "onReceivedError: $description")

    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        onLoadFailure(AdException(error = AdError.WebviewLoadError))
        // Returning true tells the WebView the renderer crash was handled, which keeps the app
        // process alive. That WebView instance cannot be reused afterwards.
        return true
    }

    // The first request ending in mraid.js is redirected to the bundled MRAID asset.
    private fun resolveMraidJsPath(request: WebResourceRequest): Uri {
        val requestUrl = request.url.toString()
        // For example, a request for ".../mraid.js" becomes the default domain path
        // "/adn.mraid.js", which is served from assets. A second mraid.js request passes through
        // unchanged.
        return if (!isMraidInjected && requestUrl.endsWith(MRAID_JS_IDENTIFIER)) {
            isMraidInjected = true
            Uri.parse("https://${WebViewAssetLoader.DEFAULT_DOMAIN}/$LOCAL_ASSET_MRAID_JS")
        } else {
            Uri.parse(requestUrl)
        }
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        return try {
            assetLoader.shouldInterceptRequest(resolveMraidJsPath(request))
        } catch (ignored: Throwable) {
            null
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        Log.d(TAG, "OverrideUrlLoading: $uri")
        handleOverrideUrlLoading(uri)
        // Returning true cancels every navigation in the WebView. URLs that MraidWebViewEvent.from
        // maps to null are dropped without an event.
        return true
    }

    companion object {
        private const val TAG = "WebView"
        private const val MRAID_JS_IDENTIFIER = "mraid.js"
        private const val LOCAL_ASSET_MRAID_JS = "adn.mraid.js"
    }
}
