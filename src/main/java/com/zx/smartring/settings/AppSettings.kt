/*
 * Groups reminder flags, an optional recitation window that may be null, ring rotation and screen
 * timeout values, and prayer times into one immutable value.
 */
package com.zx.smartring.settings

import com.zx.smartring.ble.protocol.RingPrayerTimes

data class AppSettings(
    val dailyReminderEnabled: Boolean,
    val recitationWindow: RecitationWindow?,
    val ringRotationSettingsByte: Int,
    val screenTimeoutSeconds: Int,
    val prayerTimes: RingPrayerTimes,
    val prayerTimesConfigured: Boolean,
    val prayerReminderEnabled: Boolean
)
