/*
 * An ad error kind, carried by an exception with an optional message.
 */
package io.adn.sdk.internal.domain.error

internal enum class AdError {
    WebviewLoadError,
}

internal class AdException(
    val error: AdError,
    message: String? = null,
) : Exception(message)
