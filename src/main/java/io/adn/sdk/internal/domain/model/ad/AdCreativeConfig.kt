package io.adn.sdk.internal.domain.model.ad

internal data class AdConfig(
    val creativesConfig: List<AdCreativeConfig>,
)

/** The settings of one creative (scene) of an ad, by its [index]. */
internal data class AdCreativeConfig(
    val index: Int,
    val soundEnabled: Boolean,
    val closeConfig: AdCloseConfig,
    val privacyConfig: AdPrivacyConfig,
    val muteConfig: AdMuteConfig,
    val ctaConfig: AdCtaConfig,
    val storeConfig: AdStoreConfig,
    val progressConfig: AdProgressConfig,
    val redirectionStrategy: String,
    val loadingStrategy: String,
    val isPreBlockingLoadingDisplayed: Boolean,
)

/** [delay] is in seconds before the close button shows; null sets none. */
internal data class AdCloseConfig(
    val delay: Int?,
)

internal class AdPrivacyConfig

internal class AdMuteConfig

internal class AdCtaConfig

internal class AdStoreConfig

internal class AdProgressConfig
