/*
 * Reads device state from Android system services, resources, settings and build constants, and
 * returns it as plain values. The four properties are captured once, at construction; every other
 * member queries the system again on each call. Boolean answers are converted with toInt from the
 * common utils. Most methods wrap their query in runCatching, so a thrown exception becomes -1, or
 * an empty string or list for text results. Two methods return a fixed 0 without querying
 * anything.
 */
package io.adn.sdk.internal.data.api.local

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import io.adn.sdk.internal.common.utils.toInt

class SystemInfoApiImpl(val context: Context) : SystemInfoApi {

    override val ppi: Int = context.resources.displayMetrics.densityDpi

    override val osVersion: String = Build.VERSION.SDK_INT.toString()

    override val model: String = Build.MODEL

    override val manufacturer: String = Build.MANUFACTURER

    override fun isBluetoothEnabled(): Int = 0

    /**
     * A null AudioManager makes the comparison false rather than throwing. Only normal ringer mode
     * counts, so silent and vibrate both report false.
     */
    override fun isSoundEnabled(): Int = runCatching {
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?)?.ringerMode
            .let { it == AudioManager.RINGER_MODE_NORMAL }.toInt()
    }.getOrDefault(-1)

    override fun isNightModeEnabled(): Int = runCatching {
        val currentNightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        (currentNightMode == Configuration.UI_MODE_NIGHT_YES).toInt()
    }.getOrDefault(-1)

    override fun isBatterySaverEnabled(): Int = runCatching {
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode.toInt()
    }.getOrDefault(-1)

    override fun isAirplaneModeEnabled(): Int = runCatching {
        // Reads the global airplane-mode key with a default of 0, so a missing entry reports
        // false.
        Settings.System.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0).let {
            it != 0
        }.toInt()
    }.getOrDefault(-1)

    override fun isWalking(): Int = 0

    override fun hasHeadset(): Int = runCatching {
        val audio =
            context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return@runCatching 0

        // Wired headphones, wired headsets and Bluetooth A2DP or SCO outputs count as a headset.
        // Other outputs, such as the built-in speaker, do not.
        val headset = audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any {
            it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                    it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
        }

        headset.toInt()
    }.getOrDefault(-1)

    override fun isBatteryCharging(): Int = runCatching {
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without leaving any receiver registered.
        val batteryIntent: Intent? = IntentFilter(Intent.ACTION_BATTERY_CHANGED).let {
            context.registerReceiver(null, it)
        }
        // Are we charging / charged?
        val status: Int? = batteryIntent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
        // EXTRA_PLUGGED reports the power source, not the charge status. A missing intent gives
        // null and a missing extra gives -1, and both fall through as not charging.
        val isCharging: Boolean = status == BatteryManager.BATTERY_PLUGGED_USB ||
                status == BatteryManager.BATTERY_PLUGGED_AC ||
                status == BatteryManager.BATTERY_PLUGGED_WIRELESS
        isCharging.toInt()
    }.getOrDefault(-1)

    override fun orientation(): String = runCatching {
        // Any orientation other than landscape, including undefined, is reported as portrait.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
    }.getOrDefault("")

    override fun batteryLevel(): Int = runCatching {
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // Capacity is a percentage, so a battery at 57 percent returns 57.
        bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }.getOrDefault(-1)

    override fun locale(): String = runCatching {
        // Only the first, highest-priority locale is used; a null entry gives an empty string.
        context.resources.configuration.locales[0]?.toString().orEmpty()
    }.getOrDefault("")

    override fun keyboardLanguages(): List<String> = runCatching {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            ?: return@runCatching emptyList()

        // Only the active input method subtype's locale is read, so the list holds at most one
        // entry.
        val locale = manager.currentInputMethodSubtype?.locale
        if (locale.isNullOrEmpty()) emptyList() else listOf(locale)
    }.getOrDefault(emptyList())

    override fun doNotDisturbStatus(): Int = runCatching {
        // With no default value, a missing setting throws, and runCatching turns that into -1.
        val mode = Settings.Global.getInt(context.contentResolver, "zen_mode")
        val isDnd = mode != 0 // any non-zero mode means some Do Not Disturb mode is active

        isDnd.toInt()
    }.getOrDefault(-1)

    override fun totalDiskSpaceInMB(): Int = runCatching {
        val stat = StatFs(Environment.getDataDirectory().path)
        // Both factors are Long, so the product cannot overflow Int. Dividing by 1,048,576 gives
        // whole megabytes: 64,000,000,000 bytes becomes 61,035.
        val totalBytes: Long = stat.blockCountLong * stat.blockSizeLong
        (totalBytes / (1024L * 1024L)).toInt()
    }.getOrDefault(-1)

    override fun availableDiskSpaceInMB(): Int = runCatching {
        val stat = StatFs(Environment.getDataDirectory().path)
        // Available blocks count only the space usable by the app, which can be less than the free
        // blocks.
        val availableBytes: Long = stat.availableBlocksLong * stat.blockSizeLong
        (availableBytes / (1024L * 1024L)).toInt()
    }.getOrDefault(-1)
}
