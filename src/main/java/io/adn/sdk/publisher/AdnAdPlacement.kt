/*
 * The two fullscreen placements, which pick different default close delays.
 */
package io.adn.sdk.publisher

enum class AdnAdPlacement {
    INTERSTITIAL,
    REWARDED,
}
