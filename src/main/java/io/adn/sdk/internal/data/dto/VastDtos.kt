/*
 * Plain holders for parsed VAST media files, companions and icons, which the best-first
 * comparators rank; every size and bitrate is nullable.
 */
package io.adn.sdk.internal.data.dto

import io.adn.sdk.internal.domain.model.ad.VastResource

/** A VAST MediaFile; bitrates are in kbps. */
data class VastMediaFileDto(
    val widthPx: Int?,
    val heightPx: Int?,
    val bitrate: Int?,
    val minBitrate: Int?,
    val maxBitrate: Int?,
)

data class VastCompanionDto(
    val widthPx: Int?,
    val heightPx: Int?,
    val resources: List<VastResource>,
)

data class VastIconDto(
    val resource: VastResource,
)
