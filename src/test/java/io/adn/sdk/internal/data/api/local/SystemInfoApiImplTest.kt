/*
 * Checks SystemInfoApiImpl against a device faked with Robolectric shadows and resource
 * qualifiers. One test turns every faked signal on and checks each reading, including values
 * derived from screen density and disk blocks. The other leaves most settings at their defaults
 * and expects 0 flags, portrait and an empty keyboard list. It also expects -1 for do not disturb,
 * whose setting was never written.
 */
package io.adn.sdk.internal.data.api.local

import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Environment
import android.os.PowerManager
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import android.view.inputmethod.InputMethodSubtype
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class SystemInfoApiImplTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The qualifiers give a French (France) locale, landscape, night mode and xhdpi, which is 320
     * dpi, so ppi is expected to be 320.
     */
    @Test
    @Config(qualifiers = "fr-rFR-land-night-xhdpi")
    fun reportsTheDeviceSignals() {
        ShadowBuild.setModel("Pixel 9")
        ShadowBuild.setManufacturer("Google")
        val audio = context.getSystemService(AudioManager::class.java)!!
        // Normal ringer mode makes isSoundEnabled read 1; the second test sets silent and expects
        // 0.
        audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
        // A wired headset among the output devices makes hasHeadset read 1.
        shadowOf(audio).setOutputDevices(
            listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()),
        )
        shadowOf(context.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)
        ShadowSettings.setAirplaneMode(true)
        // Writes zen_mode as 1, which doNotDisturbStatus is expected to report as is; with no
        // value written, the second test expects -1.
        Settings.Global.putInt(context.contentResolver, "zen_mode", 1)
        // Charging is read from the sticky ACTION_BATTERY_CHANGED broadcast: plugged into USB
        // reads as 1.
        context.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB),
        )
        // A capacity property of 42 is expected back as a batteryLevel of 42.
        shadowOf(context.getSystemService(BatteryManager::class.java))
            .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42)
        // The locale of the current input method subtype, fr_FR, is the single keyboard language
        // expected.
        shadowOf(context.getSystemService(InputMethodManager::class.java)).setCurrentInputMethodSubtype(
            InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeLocale("fr_FR").build(),
        )
        // ShadowStatFs blocks hold 4096 bytes: 1024 blocks are 4 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024, 768, 512)

        val api: SystemInfoApi = SystemInfoApiImpl(context)

        assertEquals(320, api.ppi)
        assertEquals("35", api.osVersion)
        assertEquals("Pixel 9", api.model)
        assertEquals("Google", api.manufacturer)
        assertEquals(1, api.isSoundEnabled())
        assertEquals(1, api.isNightModeEnabled())
        assertEquals(1, api.isBatterySaverEnabled())
        assertEquals(1, api.isAirplaneModeEnabled())
        assertEquals(1, api.hasHeadset())
        assertEquals(1, api.isBatteryCharging())
        assertEquals(1, api.doNotDisturbStatus())
        // Bluetooth and walking are not faked here, so both read 0.
        assertEquals(0, api.isBluetoothEnabled())
        assertEquals(0, api.isWalking())
        assertEquals("landscape", api.orientation())
        assertEquals(42, api.batteryLevel())
        assertEquals("fr_FR", api.locale())
        assertEquals(listOf("fr_FR"), api.keyboardLanguages())
        // The 512 available blocks make 2 MB, while the 768 free blocks would make 3 MB, so
        // available space is read from available blocks, not free ones.
        assertEquals(4, api.totalDiskSpaceInMB())
        assertEquals(2, api.availableDiskSpaceInMB())
    }

    /**
     * Robolectric gives each test a fresh application, so nothing set in the first test carries
     * over and unset settings keep their defaults.
     */
    @Test
    fun flagsAreZeroWhenOffAndDoNotDisturbIsUnknownWhileUnset() {
        context.getSystemService(AudioManager::class.java)!!.ringerMode = AudioManager.RINGER_MODE_SILENT
        // An EXTRA_PLUGGED of 0 means unplugged, so isBatteryCharging reads 0.
        context.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0),
        )

        val api: SystemInfoApi = SystemInfoApiImpl(context)

        // zen_mode was never written, so the read fails and -1 is expected rather than 0.
        assertEquals(-1, api.doNotDisturbStatus())
        assertEquals(0, api.isSoundEnabled())
        assertEquals(0, api.isNightModeEnabled())
        assertEquals(0, api.isBatterySaverEnabled())
        assertEquals(0, api.isAirplaneModeEnabled())
        assertEquals(0, api.hasHeadset())
        assertEquals(0, api.isBatteryCharging())
        assertEquals("portrait", api.orientation())
        assertEquals(emptyList<String>(), api.keyboardLanguages())
    }
}
