package io.adn.sdk.internal.domain.model.ad

/** The kinds of VAST resource a companion or icon can carry. */
sealed class VastResource {
    data object Image : VastResource()

    data object Html : VastResource()

    data object IFrame : VastResource()
}
