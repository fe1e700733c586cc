package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.constants.LayoutConfigDefaults
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Returns the [AdCreativeConfig] at the given [index].
 *
 * If the index is negative or beyond the available configurations,
 * it returns a new [AdCreativeConfig] with the specified index and sound enabled.
 */
internal fun AdConfig.getCreativeConfigOrDefault(
    placement: AdnAdPlacement,
    index: Int,
): AdCreativeConfig {
    // An index outside creativesConfig, negative included, yields built defaults instead of
    // throwing. The close delay and loading strategy still depend on placement and index.
    return if (index < 0 || index >= this.creativesConfig.size) {
        AdCreativeConfig(
            index = index,
            soundEnabled = true,
            closeConfig =
                AdCloseConfig(
                    delay = LayoutConfigDefaults.closeDelay(placement, index),
                ),
            privacyConfig = AdPrivacyConfig(),
            muteConfig = AdMuteConfig(),
            ctaConfig = AdCtaConfig(),
            storeConfig = AdStoreConfig(),
            progressConfig = AdProgressConfig(),
            redirectionStrategy = LayoutConfigDefaults.REDIRECTION_STRATEGY,
            loadingStrategy = LayoutConfigDefaults.loadingStrategy(index),
            isPreBlockingLoadingDisplayed = false,
        )
    } else {
        this.creativesConfig[index]
    }
}
