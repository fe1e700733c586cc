/*
 * Checks the ad model helpers. getCreativeConfigOrDefault returns a stored creative config as the
 * same instance, and otherwise builds one from LayoutConfigDefaults for the placement and index.
 * The FullscreenAdEntity extensions map an ad to public info, find its video scene, give its skip
 * delay and name each scene kind for analytics. They are also checked on an ad with no scenes.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class AdModelTest {
    /**
     * Stored creatives differ from every default (sound off, "store", "eager", pre-blocking
     * loading on), so a fallback shows in each field.
     */
    private fun creative(index: Int, delay: Int?) =
        AdCreativeConfig(
            index, false, AdCloseConfig(delay), AdPrivacyConfig(), AdMuteConfig(), AdCtaConfig(),
            AdStoreConfig(), AdProgressConfig(), "store", "eager", true,
        )

    @Test
    fun creativeConfigIsStoredOrBuiltFromDefaults() {
        val config = AdConfig(listOf(creative(0, 7), creative(1, 8)))

        AdnAdPlacement.entries.forEach {
            // assertSame checks that the stored object itself is returned, for both placements.
            assertSame(config.creativesConfig[1], config.getCreativeConfigOrDefault(it, 1))
        }
        // Index 2 is not stored, so rewarded later scenes default to a 5 s close delay and
        // interstitial ones to 3 s.
        val rewardedNext = config.getCreativeConfigOrDefault(AdnAdPlacement.REWARDED, 2)
        assertEquals(2, rewardedNext.index)
        assertTrue(rewardedNext.soundEnabled)
        assertEquals(5, rewardedNext.closeConfig.delay)
        assertEquals("browser", rewardedNext.redirectionStrategy)
        assertEquals("background", rewardedNext.loadingStrategy)
        assertFalse(rewardedNext.isPreBlockingLoadingDisplayed)
        assertEquals(3, config.getCreativeConfigOrDefault(AdnAdPlacement.INTERSTITIAL, 2).closeConfig.delay)
        // A negative index is not rejected; the default keeps it as given.
        assertEquals(-1, config.getCreativeConfigOrDefault(AdnAdPlacement.INTERSTITIAL, -1).index)

        // With no stored configs, the first scene gets the longest waits: 30 s for rewarded, 5 s
        // for interstitial, and blocking loading.
        val first = AdConfig(emptyList()).getCreativeConfigOrDefault(AdnAdPlacement.REWARDED, 0)
        assertEquals(30, first.closeConfig.delay)
        assertEquals("blocking", first.loadingStrategy)
        assertEquals(5, AdConfig(emptyList()).getCreativeConfigOrDefault(AdnAdPlacement.INTERSTITIAL, 0).closeConfig.delay)
    }

    @Test
    fun fullscreenAdFacts() {
        val extra = FullscreenAdEntity.Extra(id = "rewarded", creativeId = "cr-1", campaignId = "cp-2", price = 1.5)
        val image = FullscreenAdScene.Image(creative(0, 4))
        val video = FullscreenAdScene.Video(creative(1, 9))
        val ad = FullscreenAdEntity(listOf(image, video), extra)

        assertEquals(AdnAdInfo("cr-1", "cp-2", 1.5, "rewarded"), ad.toPublicAdInfo())
        assertSame(video, ad.videoScene())
        assertTrue(ad.containsVideo())
        // The skip delay is 4, the first scene's close delay, not the video scene's 9.
        assertEquals(4, ad.skipSceneDelay)
        assertEquals(
            listOf("image", "video", "html"),
            listOf(image, video, FullscreenAdScene.Html(creative(2, null))).map { it.creativeAnalyticsType() },
        )

        // With no scenes there is no video and no skip delay.
        val empty = FullscreenAdEntity(emptyList(), extra)
        assertNull(empty.videoScene())
        assertFalse(empty.containsVideo())
        assertNull(empty.skipSceneDelay)
    }
}
