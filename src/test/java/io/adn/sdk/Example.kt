/*
 * Runs the library once under Robolectric and prints each result: device signals from
 * SystemInfoApiImpl, VAST media files, companions and icons sorted best first, and scene configs
 * with defaults filled in. It then prints the public facts of a two-scene ad and drives an MRAID
 * client through a bridge request, two commands and a page load. The MRAID part needs its order:
 * collectors are launched and the main looper idled before the client is driven. The looper is
 * idled again so emissions reach the printers before the scope is cancelled.
 */
package io.adn.sdk

import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import io.adn.sdk.internal.data.api.local.SystemInfoApi
import io.adn.sdk.internal.data.api.local.SystemInfoApiImpl
import io.adn.sdk.internal.data.dto.VastCompanionDto
import io.adn.sdk.internal.data.dto.VastIconDto
import io.adn.sdk.internal.data.dto.VastMediaFileDto
import io.adn.sdk.internal.data.utils.getCompanionComparatorBestFirst
import io.adn.sdk.internal.data.utils.getIconComparatorBestFirst
import io.adn.sdk.internal.data.utils.getMediaFileComparatorBestFirst
import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ad.AdConfig
import io.adn.sdk.internal.domain.model.ad.AdCreativeConfig
import io.adn.sdk.internal.domain.model.ad.AdCtaConfig
import io.adn.sdk.internal.domain.model.ad.AdMuteConfig
import io.adn.sdk.internal.domain.model.ad.AdPrivacyConfig
import io.adn.sdk.internal.domain.model.ad.AdProgressConfig
import io.adn.sdk.internal.domain.model.ad.AdStoreConfig
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.VastResource
import io.adn.sdk.internal.domain.model.ad.containsVideo
import io.adn.sdk.internal.domain.model.ad.getCreativeConfigOrDefault
import io.adn.sdk.internal.domain.model.ad.skipSceneDelay
import io.adn.sdk.internal.domain.model.ad.toPublicAdInfo
import io.adn.sdk.internal.ui.common.mraid.MraidWebViewClient
import io.adn.sdk.internal.ui.common.mraid.request
import io.adn.sdk.publisher.AdnAdPlacement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The README's example: Robolectric hosts the library, and each job prints what it returns. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()

        val device: SystemInfoApi = SystemInfoApiImpl(context)
        println("Device: ${device.manufacturer} ${device.model}, API ${device.osVersion}, ${device.ppi} ppi")
        println(
            "  sound ${device.isSoundEnabled()}, night ${device.isNightModeEnabled()}, " +
                "battery saver ${device.isBatterySaverEnabled()}, airplane ${device.isAirplaneModeEnabled()}, " +
                "headset ${device.hasHeadset()}, charging ${device.isBatteryCharging()}, " +
                "do not disturb ${device.doNotDisturbStatus()}, bluetooth ${device.isBluetoothEnabled()}, " +
                "walking ${device.isWalking()}",
        )
        println(
            "  ${device.orientation()}, battery ${device.batteryLevel()}%, locale ${device.locale()}, " +
                "keyboards ${device.keyboardLanguages()}, disk ${device.availableDiskSpaceInMB()} of " +
                "${device.totalDiskSpaceInMB()} MB free",
        )

        // The second file has no bitrate, so its size comes from the mean of its bounds, 2000
        // kbps; a file with only one bound would get no size at all.
        val mediaFiles = listOf(
            VastMediaFileDto(1920, 1080, 4096, null, null),
            VastMediaFileDto(640, 960, null, 1000, 3000),
            VastMediaFileDto(320, 480, 512, null, null),
        )
        println("Media files best first for 320x480, 2 MB, 30 s:")
        // Targets are a 2.0 MB file, a 30_000 ms (30 s) ad and a 320x480 slot; the 320x480 file at
        // 512 kbps is 512 / 8 / 1024 × 30 ≈ 1.9 MB, close to both size and shape.
        mediaFiles.sortedWith(getMediaFileComparatorBestFirst(2.0, 30_000, 320, 480)).forEach { println("  $it") }
        val companions = listOf(
            VastCompanionDto(300, 250, listOf(VastResource.Html)),
            VastCompanionDto(320, 480, listOf(VastResource.Image)),
        )
        println("Companions best first for 320x480:")
        // Fit to 320x480 outranks resource kind, so the exact-size Image companion is expected
        // ahead of the 300x250 HTML one.
        companions.sortedWith(getCompanionComparatorBestFirst(320, 480)).forEach { println("  $it") }
        val icons = listOf(VastResource.IFrame, VastResource.Html, VastResource.Image).map(::VastIconDto)
        // Icons rank Image, then Html, then IFrame, so first() is the Image icon; first() would
        // throw on an empty list.
        println("Best icon: ${icons.sortedWith(getIconComparatorBestFirst()).first()}")

        // Stored creatives use sound off, "store" and "eager", so the printout shows which values
        // came from the config and which from LayoutConfigDefaults.
        fun creative(index: Int, closeDelay: Int) = AdCreativeConfig(
            index, false, AdCloseConfig(closeDelay), AdPrivacyConfig(), AdMuteConfig(), AdCtaConfig(),
            AdStoreConfig(), AdProgressConfig(), "store", "eager", true,
        )
        val config = AdConfig(listOf(creative(0, 10), creative(1, 4)))
        // Index 1 is stored and printed as given. Index 2 is absent, so it is built from rewarded
        // defaults: sound on, close after 5 s, "browser" redirection and "background" loading.
        listOf(1, 2).forEach { index ->
            val scene = config.getCreativeConfigOrDefault(AdnAdPlacement.REWARDED, index)
            println(
                "Rewarded scene $index: sound ${scene.soundEnabled}, close after ${scene.closeConfig.delay} s, " +
                    "redirection ${scene.redirectionStrategy}, loading ${scene.loadingStrategy}",
            )
        }
        // The image scene comes first with a 10 s close delay, and the video comes second with 4
        // s.
        val ad = FullscreenAdEntity(
            listOf(FullscreenAdScene.Image(creative(0, 10)), FullscreenAdScene.Video(creative(1, 4))),
            FullscreenAdEntity.Extra(id = "rewarded", creativeId = "cr-42", campaignId = "cp-7", price = 2.35),
        )
        // skipSceneDelay follows the first scene's close delay, so it prints 10; containsVideo is
        // true through the second scene; the info's adType is the Extra id, "rewarded".
        println("Ad: ${ad.toPublicAdInfo()}, contains video ${ad.containsVideo()}, skip after ${ad.skipSceneDelay} s")

        // Dispatchers.Main runs on Robolectric's main looper, so launched coroutines only run when
        // that looper is idled.
        val scope = CoroutineScope(Dispatchers.Main)
        val client = MraidWebViewClient(context, scope)
        scope.launch { client.event.collect { println("MRAID event: $it") } }
        scope.launch { client.loadResult.collect { println("Page load result: $it") } }
        // Lets both collectors subscribe before the client is driven, as an ad view collects
        // before it loads the page.
        shadowOf(Looper.getMainLooper()).idle()
        val webView = WebView(context)
        // The client answers the first mraid.js request with the bundled adn.mraid.js asset;
        // bridge is null when a request is not intercepted, and the print then shows null.
        val bridge = client.shouldInterceptRequest(webView, request("https://cdn.example/ad/mraid.js"))
        println("Served for mraid.js: ${bridge?.data?.readBytes()?.size} bytes of ${bridge?.mimeType}")
        // Uri.encode keeps the store URL's own query from mixing with the mraid query; the client
        // decodes it back into an Open event.
        client.shouldOverrideUrlLoading(webView, request("mraid://open?url=" + Uri.encode("https://store.example/app")))
        client.shouldOverrideUrlLoading(webView, request("mraid://close"))
        // Finishing the page reports a successful load on loadResult.
        client.onPageFinished(webView, "https://cdn.example/ad/index.html")
        // Delivers the queued events and load result to the printing collectors before the scope
        // is cancelled.
        shadowOf(Looper.getMainLooper()).idle()
        scope.cancel()
    }
}
