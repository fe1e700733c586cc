package io.adn.sdk.internal.ui.common.mraid

import android.net.Uri

/** A command that the ad page's MRAID bridge sends as an mraid:// navigation. */
internal sealed class MraidWebViewEvent {
    data object Close : MraidWebViewEvent()

    data class Open(val url: String) : MraidWebViewEvent()

    companion object {
        /** mraid://close, or mraid://open?url=<encoded url>; anything else is null. */
        fun from(uri: Uri): MraidWebViewEvent? {
            if (uri.scheme != "mraid") return null
            return when (uri.host) {
                "close" -> Close
                "open" -> uri.getQueryParameter("url")?.let(::Open)
                else -> null
            }
        }
    }
}
