/*
 * Loads and saves AppSettings as separate keys of one private SharedPreferences file. load fills a
 * default for each missing key, and save writes every field, so a load, copy and save round trip
 * keeps the settings it did not touch. Two fields are flattened: the recitation window becomes two
 * ints with -1 meaning none, and the prayer times become one comma-joined string.
 */
package com.zx.smartring.settings

import android.content.Context
import com.zx.smartring.ble.QbRingRotation
import com.zx.smartring.ble.QbRingScreenOffMode
import com.zx.smartring.ble.protocol.RingPrayerTimes

/**
 * AppSettings in the preferences file that AppThemeManager uses too.
 */
object AppSettingsStore {
    private const val PREFERENCES_NAME = "smart_ring_preferences"
    private const val KEY_DAILY_REMINDER = "daily_reminder_enabled"
    /**
     * Start and end are minutes of the day; -1 marks that no window is set.
     */
    private const val KEY_RECITATION_START = "recitation_start_minute"
    private const val KEY_RECITATION_END = "recitation_end_minute"
    /**
     * An int settings byte that defaults to QbRingRotation.NORMAL's.
     */
    private const val KEY_RING_ROTATION = "ring_rotation_settings_byte"
    /**
     * In seconds; defaults to QbRingScreenOffMode.SECONDS_10.
     */
    private const val KEY_SCREEN_TIMEOUT = "screen_timeout_seconds"
    private const val KEY_PRAYER_TIMES = "prayer_times"
    /**
     * Kept apart from the times themselves, since unset times load as all zeros.
     */
    private const val KEY_PRAYER_TIMES_CONFIGURED = "prayer_times_configured"
    private const val KEY_PRAYER_REMINDER = "prayer_reminder_enabled"

    // Minutes of the day, fajr to isha, until the user sets them.
    private val UNSET_PRAYER_TIMES = RingPrayerTimes(0, 0, 0, 0, 0, 0)

    fun load(context: Context): AppSettings {
        val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        // If either bound is below zero the window is dropped, so start 300 with end -1 loads as
        // null.
        val start = preferences.getInt(KEY_RECITATION_START, -1)
        val end = preferences.getInt(KEY_RECITATION_END, -1)
        // The parts are read by position into RingPrayerTimes. Fewer than six parts throw an index
        // exception, and a part that is not a number throws NumberFormatException.
        val prayerTimes = preferences.getString(KEY_PRAYER_TIMES, null)
            ?.split(',')
            ?.map(String::toInt)
            ?.let { RingPrayerTimes(it[0], it[1], it[2], it[3], it[4], it[5]) }
        // Missing booleans default to false, so the daily reminder, prayer reminder and configured
        // flag all start off.
        return AppSettings(
            dailyReminderEnabled = preferences.getBoolean(KEY_DAILY_REMINDER, false),
            recitationWindow = if (start < 0 || end < 0) null else RecitationWindow(start, end),
            ringRotationSettingsByte = preferences.getInt(KEY_RING_ROTATION, QbRingRotation.NORMAL.settingsByte),
            screenTimeoutSeconds = preferences.getInt(KEY_SCREEN_TIMEOUT, QbRingScreenOffMode.SECONDS_10.seconds),
            prayerTimes = prayerTimes ?: UNSET_PRAYER_TIMES,
            prayerTimesConfigured = preferences.getBoolean(KEY_PRAYER_TIMES_CONFIGURED, false),
            prayerReminderEnabled = preferences.getBoolean(KEY_PRAYER_REMINDER, false),
        )
    }

    /**
     * All fields go through one editor applied asynchronously. A null window stores -1 for both
     * bounds, so load reads it back as null.
     */
    fun save(context: Context, settings: AppSettings) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_DAILY_REMINDER, settings.dailyReminderEnabled)
            .putInt(KEY_RECITATION_START, settings.recitationWindow?.startMinuteOfDay ?: -1)
            .putInt(KEY_RECITATION_END, settings.recitationWindow?.endMinuteOfDay ?: -1)
            .putInt(KEY_RING_ROTATION, settings.ringRotationSettingsByte)
            .putInt(KEY_SCREEN_TIMEOUT, settings.screenTimeoutSeconds)
            .putString(KEY_PRAYER_TIMES, settings.prayerTimes.asList().joinToString(","))
            .putBoolean(KEY_PRAYER_TIMES_CONFIGURED, settings.prayerTimesConfigured)
            .putBoolean(KEY_PRAYER_REMINDER, settings.prayerReminderEnabled)
            .apply()
    }
}
