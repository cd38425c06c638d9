/*
 * Holds six prayer times as minutes after midnight, in the order asList returns, and rejects any
 * value outside 0 to 1439.
 */
package com.zx.smartring.ble.protocol

data class RingPrayerTimes(
    val fajr: Int,
    val sunrise: Int,
    val dhuhr: Int,
    val asr: Int,
    val maghrib: Int,
    val isha: Int,
) {
    init {
        // Every value is a minute of the day.
        require(asList().all { it in 0 until MINUTES_PER_DAY })
    }

    fun asList(): List<Int> = listOf(fajr, sunrise, dhuhr, asr, maghrib, isha)

    /**
     * Returns a copy with one slot replaced, indexed as in asList, 0 for fajr through 5 for isha.
     * For example, withTime(2, 750) sets dhuhr to 12:30 and keeps the other five. A bad index or
     * minute throws IllegalArgumentException.
     */
    fun withTime(index: Int, minuteOfDay: Int): RingPrayerTimes {
        require(index in asList().indices)
        require(minuteOfDay in 0 until MINUTES_PER_DAY)

        return copy(
            fajr = if (index == 0) minuteOfDay else fajr,
            sunrise = if (index == 1) minuteOfDay else sunrise,
            dhuhr = if (index == 2) minuteOfDay else dhuhr,
            asr = if (index == 3) minuteOfDay else asr,
            maghrib = if (index == 4) minuteOfDay else maghrib,
            isha = if (index == 5) minuteOfDay else isha,
        )
    }

    private companion object {
        /**
         * 1440 minutes, so 1439 (23:59) is the last valid value.
         */
        const val MINUTES_PER_DAY = 24 * 60
    }
}
