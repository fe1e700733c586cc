/*
 * Pins down the order of the VAST best-first comparators. Media files rank by closeness to a
 * target file size and to target dimensions, and companions by fit and then by the kind of
 * resource they carry. Icons and bare resources rank Image, Html, IFrame. The rule tests compare
 * pairs directly, where a negative result means the first argument ranks ahead.
 */
package io.adn.sdk.internal.data.utils

import io.adn.sdk.internal.data.dto.VastCompanionDto
import io.adn.sdk.internal.data.dto.VastIconDto
import io.adn.sdk.internal.data.dto.VastMediaFileDto
import io.adn.sdk.internal.domain.model.ad.VastResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VastComparatorsTest {
    private fun mediaFile(width: Int?, height: Int?, bitrate: Int?, min: Int? = null, max: Int? = null) =
        VastMediaFileDto(width, height, bitrate, min, max)

    // The size of a 2000 kbps file over 30 s.
    private val twoThousandKbpsMb = 2000.0 / 8 / 1024 * 30

    @Test
    fun mediaFilesSortBestFirst() {
        val exact = mediaFile(320, 480, 512)
        val large = mediaFile(640, 960, 2048)
        val wide = mediaFile(480, 320, 4096)

        // Targets are 2.0 MB over a 30 s ad in a 320x480 slot: exact fits both, large keeps the
        // 2:3 shape at four times the area, and wide flips the shape and has the biggest file.
        val sorted = listOf(wide, large, exact).sortedWith(getMediaFileComparatorBestFirst(2.0, 30_000, 320, 480))

        assertEquals(listOf(exact, large, wide), sorted)
    }

    @Test
    fun companionsSortBestFirst() {
        val small = VastCompanionDto(300, 250, listOf(VastResource.Html))
        val smallImage = VastCompanionDto(300, 250, listOf(VastResource.Html, VastResource.Image))
        val exact = VastCompanionDto(320, 480, listOf(VastResource.IFrame))

        // The exact-size companion wins while carrying only an IFrame, so fit outranks resources;
        // between the equal-size pair, the one that also carries an Image wins.
        val sorted = listOf(small, smallImage, exact).sortedWith(getCompanionComparatorBestFirst(320, 480))

        assertEquals(listOf(exact, smallImage, small), sorted)
    }

    @Test
    fun iconsAndResourcesSortImageThenHtmlThenIFrame() {
        val best = listOf(VastResource.Image, VastResource.Html, VastResource.IFrame)
        val icons = listOf(VastResource.IFrame, VastResource.Image, VastResource.Html).map(::VastIconDto)

        assertEquals(best, icons.sortedWith(getIconComparatorBestFirst()).map { it.resource })
        // reversed() feeds the resources in worst-first order, so the sort has to move every one.
        assertEquals(best, best.reversed().sortedWith(getVastResourceComparatorBestFirst()))
    }

    @Test
    fun fileSizeRules() {
        // No target dimensions: only the file size scores.
        val bySize = getMediaFileComparatorBestFirst(twoThousandKbpsMb, 30_000, null, null)
        // The mean of 1000 and 3000 kbps is 2000, exactly the target rate, so this file beats the
        // 3000 kbps one.
        val meanOfBounds = mediaFile(320, 480, null, min = 1000, max = 3000)
        // 1000 and 3000 kbps are each 1000 kbps from 2000, so only the under-versus-over rule can
        // separate them.
        val under = mediaFile(320, 480, 1000)
        val over = mediaFile(320, 480, 3000)

        assertTrue(bySize.compare(meanOfBounds, over) < 0)
        // Only one bound gives no size, which loses to any size.
        assertTrue(bySize.compare(mediaFile(320, 480, null, min = 1000), over) > 0)
        // Equally far under and over the target: the one under wins.
        assertTrue(bySize.compare(under, over) < 0)
        assertTrue(bySize.compare(over, under) > 0)
        // Without the ad's duration the size scores for neither.
        assertEquals(0, getMediaFileComparatorBestFirst(twoThousandKbpsMb, null, null, null).compare(under, over))
    }

    @Test
    fun dimensionRules() {
        val byFit = getCompanionComparatorBestFirst(320, 480)
        // A 4000x100 companion is far from 320x480 in both area and shape, yet a zero width or a
        // null height still ranks below it.
        val farOff = VastCompanionDto(4000, 100, emptyList())

        assertTrue(byFit.compare(VastCompanionDto(0, 480, emptyList()), farOff) > 0)
        assertTrue(byFit.compare(farOff, VastCompanionDto(320, null, emptyList())) < 0)
        // A null target scores area and aspect for neither.
        assertEquals(
            0,
            getCompanionComparatorBestFirst(null, 480).compare(VastCompanionDto(320, 480, emptyList()), farOff),
        )
    }
}
