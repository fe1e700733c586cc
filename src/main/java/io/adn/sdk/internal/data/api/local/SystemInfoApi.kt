package io.adn.sdk.internal.data.api.local

/**
 * Device signals. The Int flags use 1 for yes, 0 for no and -1 when the read failed.
 */
interface SystemInfoApi {
    val ppi: Int
    val osVersion: String
    val model: String
    val manufacturer: String

    fun isBluetoothEnabled(): Int
    fun isSoundEnabled(): Int
    fun isNightModeEnabled(): Int
    fun isBatterySaverEnabled(): Int
    fun isAirplaneModeEnabled(): Int
    fun isWalking(): Int
    fun hasHeadset(): Int
    fun isBatteryCharging(): Int
    fun orientation(): String
    fun batteryLevel(): Int
    fun locale(): String
    fun keyboardLanguages(): List<String>
    fun doNotDisturbStatus(): Int
    fun totalDiskSpaceInMB(): Int
    fun availableDiskSpaceInMB(): Int
}
