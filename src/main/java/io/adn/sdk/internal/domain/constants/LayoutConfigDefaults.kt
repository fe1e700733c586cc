package io.adn.sdk.internal.domain.constants

import io.adn.sdk.publisher.AdnAdPlacement

/** Creative settings used when the ad's config has none for a scene. */
internal object LayoutConfigDefaults {
    const val REDIRECTION_STRATEGY = "browser"

    /** Seconds before the close button shows: a rewarded first scene waits longest. */
    fun closeDelay(placement: AdnAdPlacement, index: Int): Int =
        when (placement) {
            AdnAdPlacement.INTERSTITIAL -> if (index == 0) 5 else 3
            AdnAdPlacement.REWARDED -> if (index == 0) 30 else 5
        }

    /** The first scene must be loaded before the ad shows; later ones load while it plays. */
    fun loadingStrategy(index: Int): String = if (index == 0) "blocking" else "background"
}
