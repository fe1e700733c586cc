/*
 * Ranks VAST companions, media files, resource types and icons from best to worst against a target
 * size, file size and ad duration. Companions and media files are scored in pairs: each criterion
 * computes a signed deviation from the target for both candidates, commonCoefficientComparator
 * turns the two deviations into point flags, and compareCompanions or compareMediaFiles adds up
 * the points over three criteria. The comparator classes return q2.compareTo(q1), so the candidate
 * with more points sorts first. Resources are ranked by a fixed type order, icons by their
 * resource, and the public getters hand out these comparators.
 */
package io.adn.sdk.internal.data.utils

import io.adn.sdk.internal.data.dto.VastCompanionDto
import io.adn.sdk.internal.data.dto.VastIconDto
import io.adn.sdk.internal.data.dto.VastMediaFileDto
import io.adn.sdk.internal.domain.model.ad.VastResource
import kotlin.math.abs

/**
 * Returns the candidate's pixel area minus the target area, negative when the candidate is
 * smaller; e.g. 1280x720 against 1920x1080 gives 921600 - 2073600 = -1152000. The products are
 * taken as Double so large sizes cannot overflow Int.
 */
private fun calculateAreaDeviation(
    widthPx: Int?,
    heightPx: Int?,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Double? {
    // If any of these attributes are missing or invalid (e.g., negatives or zero dimensions),
    // we cannot reasonably calculate a meaningful deviation. Return null.
    return if (widthPx != null && widthPx > 0 &&
        heightPx != null && heightPx > 0 &&
        targetWidthPx != null && targetWidthPx > 0 &&
        targetHeightPx != null && targetHeightPx > 0
    ) {
        val actualArea = widthPx.toDouble() * heightPx.toDouble()
        val targetArea = targetWidthPx.toDouble() * targetHeightPx.toDouble()
        actualArea - targetArea
    } else {
        null
    }
}

/**
 * Returns the candidate's width/height minus the target's; e.g. 1920x1080 (1.778) against 800x600
 * (1.333) gives about 0.444, and a positive value means wider than the target.
 */
private fun calculateAspectRatioDeviation(
    widthPx: Int?,
    heightPx: Int?,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Double? {
    // Similar to calculateAreaDeviation, we need all dimensions to be valid and positive.
    // If any are missing or non-positive, return null.
    return if (widthPx != null && widthPx > 0 &&
        heightPx != null && heightPx > 0 &&
        targetWidthPx != null && targetWidthPx > 0 &&
        targetHeightPx != null && targetHeightPx > 0
    ) {
        val actualRatio = widthPx.toDouble() / heightPx.toDouble()
        val targetRatio = targetWidthPx.toDouble() / targetHeightPx.toDouble()
        actualRatio - targetRatio
    } else {
        null
    }
}

/**
 * Estimates the file size in MB from a bitrate read as kilobits per second; e.g. 2000 kbps for
 * 30000 ms gives 2000/8 = 250 KB/s, then /1024 ≈ 0.244 MB/s, then ×30 ≈ 7.32 MB.
 */
private fun calculateFileSizeInMegabytes(
    mediaFile: VastMediaFileDto,
    adDurationMillis: Long?,
): Double? {
    // Unable to calculate file size without knowing the ad's duration.
    if (adDurationMillis == null) return null

    // The declared bitrate is used first; otherwise the midpoint of minBitrate and maxBitrate is
    // used (1000 and 3000 give 2000), and if either bound is missing the result stays null.
    val chosenBitrate = mediaFile.bitrate
        ?: run {
            val minB = mediaFile.minBitrate
            val maxB = mediaFile.maxBitrate
            if (maxB != null && minB != null) (maxB.toDouble() + minB) / 2.0 else null
        }

    return chosenBitrate?.let { bitrateInKbps ->
        val sizeInKilobytes = bitrateInKbps.toDouble() / 8
        val sizeInMegabytes = sizeInKilobytes / 1024
        val durationSec = adDurationMillis.toDouble() / 1000.0
        sizeInMegabytes * durationSec
    }
}

/**
 * Signed gap between the estimated size and the target, null when the duration or bitrate data is
 * missing.
 */
private fun calculateFileSizeDeviation(
    mediaFile: VastMediaFileDto,
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long?,
): Double? {
    return calculateFileSizeInMegabytes(
        mediaFile,
        adDurationMillis,
    )?.let { calculatedFileSizeMb ->
        calculatedFileSizeMb - targetFileSizeInMegabytes
    }
}

/**
 * Turns two signed deviations into flags saying which candidate earns a point. Both null gives
 * (false, false), and one null gives the point only to the other. Equal values give both a point.
 * Equal magnitudes with opposite signs, such as -5 and 5, favour the negative one, which is below
 * the target. Otherwise only the smaller magnitude scores: 100 and -300 give (true, false).
 */
private fun commonCoefficientComparator(
    mf1Coef: Double?,
    mf2Coef: Double?,
) = if (mf1Coef != null && mf2Coef != null) {
    if (mf1Coef == mf2Coef) {
        true to true
    } else if (abs(mf1Coef) == abs(mf2Coef)) {
        (mf1Coef < 0) to (mf2Coef < 0)
    } else {
        (abs(mf1Coef) < abs(mf2Coef)) to (abs(mf1Coef) >= abs(mf2Coef))
    }
} else {
    (mf1Coef != null) to (mf2Coef != null)
}

private fun compareByArea(
    c1: VastCompanionDto,
    c2: VastCompanionDto,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Pair<Boolean, Boolean> {
    val c1AreaDiff = calculateAreaDeviation(c1.widthPx, c1.heightPx, targetWidthPx, targetHeightPx)
    val c2AreaDiff = calculateAreaDeviation(c2.widthPx, c2.heightPx, targetWidthPx, targetHeightPx)

    return commonCoefficientComparator(c1AreaDiff, c2AreaDiff)
}

private fun compareByAspectRatio(
    c1: VastCompanionDto,
    c2: VastCompanionDto,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Pair<Boolean, Boolean> {
    val c1Ratio = calculateAspectRatioDeviation(c1.widthPx, c1.heightPx, targetWidthPx, targetHeightPx)
    val c2Ratio = calculateAspectRatioDeviation(c2.widthPx, c2.heightPx, targetWidthPx, targetHeightPx)

    return commonCoefficientComparator(c1Ratio, c2Ratio)
}

/**
 * Gives a point to each companion that has at least one Image resource, so both or neither may
 * score.
 */
private fun compareByAvailableVastResources(
    c1: VastCompanionDto,
    c2: VastCompanionDto,
): Pair<Boolean, Boolean> {
    val c1ContainsImage = c1.resources.any { it is VastResource.Image }
    val c2ContainsImage = c2.resources.any { it is VastResource.Image }
    return c1ContainsImage to c2ContainsImage
}

private fun compareByArea(
    mf1: VastMediaFileDto,
    mf2: VastMediaFileDto,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Pair<Boolean, Boolean> {
    val mf1AreaDiff = calculateAreaDeviation(mf1.widthPx, mf1.heightPx, targetWidthPx, targetHeightPx)
    val mf2AreaDiff = calculateAreaDeviation(mf2.widthPx, mf2.heightPx, targetWidthPx, targetHeightPx)

    return commonCoefficientComparator(mf1AreaDiff, mf2AreaDiff)
}

private fun compareByAspectRatio(
    mf1: VastMediaFileDto,
    mf2: VastMediaFileDto,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Pair<Boolean, Boolean> {
    val mf1RatioDiff = calculateAspectRatioDeviation(mf1.widthPx, mf1.heightPx, targetWidthPx, targetHeightPx)
    val mf2RatioDiff = calculateAspectRatioDeviation(mf2.widthPx, mf2.heightPx, targetWidthPx, targetHeightPx)

    return commonCoefficientComparator(mf1RatioDiff, mf2RatioDiff)
}

/**
 * A null adDurationMillis makes both deviations null, so neither media file scores on size.
 */
private fun compareByFileSize(
    mf1: VastMediaFileDto,
    mf2: VastMediaFileDto,
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long?,
): Pair<Boolean, Boolean> {
    val mf1SizeDiff = calculateFileSizeDeviation(
        mf1,
        targetFileSizeInMegabytes,
        adDurationMillis,
    )
    val mf2SizeDiff = calculateFileSizeDeviation(
        mf2,
        targetFileSizeInMegabytes,
        adDurationMillis,
    )
    return commonCoefficientComparator(mf1SizeDiff, mf2SizeDiff)
}

/**
 * Scores each companion from 0 to 3 on area closeness, aspect-ratio closeness and having an image.
 * With null targets the first two criteria give no points, so only the image check can tell the
 * two apart.
 */
internal fun compareCompanions(
    c1: VastCompanionDto,
    c2: VastCompanionDto,
    targetWidthPx: Int? = null,
    targetHeightPx: Int? = null,
): Pair<Int, Int> {
    var c1Result: Int = 0
    var c2Result: Int = 0

    listOf(
        compareByArea(c1, c2, targetWidthPx, targetHeightPx),
        compareByAspectRatio(c1, c2, targetWidthPx, targetHeightPx),
        compareByAvailableVastResources(c1, c2),
    ).forEach { (c1ComparisonResult, c2ComparisonResult) ->
        if (c1ComparisonResult) c1Result += 1
        if (c2ComparisonResult) c2Result += 1
    }

    return c1Result to c2Result
}

/**
 * Scores two media files from 0 to 3 on area, aspect ratio and estimated file size; e.g. if mf1 is
 * closer in area and ratio but mf2 is closer in size, the result is 2 to 1.
 */
internal fun compareMediaFiles(
    mf1: VastMediaFileDto,
    mf2: VastMediaFileDto,
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long? = null,
    targetWidthPx: Int? = null,
    targetHeightPx: Int? = null,
): Pair<Int, Int> {
    var mf1Result: Int = 0
    var mf2Result: Int = 0

    listOf(
        compareByArea(mf1, mf2, targetWidthPx, targetHeightPx),
        compareByAspectRatio(mf1, mf2, targetWidthPx, targetHeightPx),
        compareByFileSize(mf1, mf2, targetFileSizeInMegabytes, adDurationMillis),
    ).forEach { (mf1ComparisonResult, mf2ComparisonResult) ->
        if (mf1ComparisonResult) mf1Result += 1
        if (mf2ComparisonResult) mf2Result += 1
    }

    return mf1Result to mf2Result
}

internal class CompanionComparatorBestFirst(
    private val targetWidthPx: Int?,
    private val targetHeightPx: Int?,
) : Comparator<VastCompanionDto> {
    override fun compare(
        o1: VastCompanionDto,
        o2: VastCompanionDto,
    ): Int {
        if (o1 === o2) return 0
        val (q1, q2) = compareCompanions(o1, o2, targetWidthPx, targetHeightPx)
        // Comparing q2 to q1 reverses the natural order, so the higher-scored companion sorts
        // first and a tie returns 0.
        return q2.compareTo(q1)
    }
}

/**
 * Keeps the targets fixed from construction and reuses them for every pair the sort compares,
 * ordering best first as for companions.
 */
private class MediaFileComparatorBestFirst(
    private val targetFileSizeInMegabytes: Double,
    private val adDurationMillis: Long?,
    private val targetWidthPx: Int?,
    private val targetHeightPx: Int?,
) : Comparator<VastMediaFileDto> {
    override fun compare(
        o1: VastMediaFileDto,
        o2: VastMediaFileDto,
    ): Int {
        if (o1 === o2) return 0
        val (q1, q2) =
            compareMediaFiles(
                mf1 = o1,
                mf2 = o2,
                targetFileSizeInMegabytes = targetFileSizeInMegabytes,
                adDurationMillis = adDurationMillis,
                targetWidthPx = targetWidthPx,
                targetHeightPx = targetHeightPx,
            )
        return q2.compareTo(q1)
    }
}

/**
 * Gives Image, Html and IFrame the fixed weights 3, 2 and 1 and returns q2.compareTo(q1), so Image
 * sorts first. The when has no else branch, so any new resource subtype must be given a weight
 * here.
 */
private val VastResourceComparatorBestFirst =
    Comparator<VastResource> { vr1, vr2 ->
        val q1 =
            when (vr1) {
                is VastResource.Image -> 3
                is VastResource.Html -> 2
                is VastResource.IFrame -> 1
            }
        val q2 =
            when (vr2) {
                is VastResource.Image -> 3
                is VastResource.Html -> 2
                is VastResource.IFrame -> 1
            }
        q2.compareTo(q1)
    }

/**
 * Orders icons only by resource type, so icons that share a type compare as equal.
 */
private val IconComparatorBestFirst =
    Comparator<VastIconDto> { iconA, iconB ->
        VastResourceComparatorBestFirst.compare(iconA.resource, iconB.resource)
    }

fun getCompanionComparatorBestFirst(
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Comparator<VastCompanionDto> = CompanionComparatorBestFirst(targetWidthPx, targetHeightPx)

fun getVastResourceComparatorBestFirst(): Comparator<VastResource> = VastResourceComparatorBestFirst

fun getMediaFileComparatorBestFirst(
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long?,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Comparator<VastMediaFileDto> =
    MediaFileComparatorBestFirst(
        targetFileSizeInMegabytes,
        adDurationMillis,
        targetWidthPx,
        targetHeightPx,
    )

fun getIconComparatorBestFirst(): Comparator<VastIconDto> = IconComparatorBestFirst
