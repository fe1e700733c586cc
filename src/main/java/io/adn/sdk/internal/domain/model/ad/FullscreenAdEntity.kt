/*
 * Derives facts from a fullscreen ad entity's scene list and extra data: its video scene, its
 * public ad info, the first scene's close delay, whether a video is present, and a label for each
 * scene.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.publisher.AdnAdInfo

internal fun FullscreenAdEntity.videoScene(): FullscreenAdScene? = this.scenes.firstOrNull { it is FullscreenAdScene.Video }

/**
 * adType is filled from extra.id.
 */
internal fun FullscreenAdEntity.toPublicAdInfo(): AdnAdInfo =
    AdnAdInfo(
        creativeId = extra.creativeId,
        campaignId = extra.campaignId,
        price = extra.price,
        adType = extra.id,
    )

/**
 * Reads only the first scene's close delay, and is null when there are no scenes or any link in
 * the chain is null.
 */
internal val FullscreenAdEntity.skipSceneDelay: Int?
    get() =
        this.scenes
            .firstOrNull()
            ?.config
            ?.closeConfig
            ?.delay

internal fun FullscreenAdEntity.containsVideo(): Boolean =
    this.scenes.any {
        when (it) {
            is FullscreenAdScene.Video -> true
            is FullscreenAdScene.Html,
            is FullscreenAdScene.Image,
            -> false
        }
    }

internal fun FullscreenAdScene.creativeAnalyticsType(): String =
    when (this) {
        is FullscreenAdScene.Html -> "html"
        is FullscreenAdScene.Image -> "image"
        is FullscreenAdScene.Video -> "video"
    }
