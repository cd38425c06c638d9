/*
 * Holds one signed adjustment per prayer slot, in the order asList returns. Construction throws
 * IllegalArgumentException if any value fails the range check.
 */
package com.zx.smartring.ble.protocol

data class RingPrayerAdjustments(
    val fajr: Int,
    val sunrise: Int,
    val dhuhr: Int,
    val asr: Int,
    val maghrib: Int,
    val isha: Int,
) {
    init {
        // Each adjustment must fit in a signed 16-bit value.
        require(asList().all { it in -32768..32767 })
    }

    fun asList(): List<Int> = listOf(fajr, sunrise, dhuhr, asr, maghrib, isha)

    companion object {
        // All six slots zero; no slot is shifted.
        val ZERO = RingPrayerAdjustments(
            fajr = 0,
            sunrise = 0,
            dhuhr = 0,
            asr = 0,
            maghrib = 0,
            isha = 0,
        )
    }
}
