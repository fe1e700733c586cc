/*
 * A fullscreen ad is its ordered scenes plus an Extra of identifiers and price. Each scene kind
 * (video, HTML or image) carries the creative config that sets its close delay, loading and
 * redirection.
 */
package io.adn.sdk.internal.domain.model.ad

internal data class FullscreenAdEntity(
    val scenes: List<FullscreenAdScene>,
    val extra: Extra,
) {
    data class Extra(
        val id: String,
        val creativeId: String,
        val campaignId: String,
        val price: Double,
    )
}

/** One scene of a fullscreen ad, shown in order. */
internal sealed class FullscreenAdScene {
    abstract val config: AdCreativeConfig

    data class Video(override val config: AdCreativeConfig) : FullscreenAdScene()

    data class Html(override val config: AdCreativeConfig) : FullscreenAdScene()

    data class Image(override val config: AdCreativeConfig) : FullscreenAdScene()
}
