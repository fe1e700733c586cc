package io.adn.sdk.publisher

/** What the publisher learns of a shown ad. */
data class AdnAdInfo(
    val creativeId: String,
    val campaignId: String,
    val price: Double,
    val adType: String,
)
