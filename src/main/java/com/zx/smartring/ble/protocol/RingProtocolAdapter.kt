/*
 * Defines what a ring protocol implementation must offer: builders that turn app requests into
 * commands, a decoder that turns received notification bytes into events, and a reset. Only
 * buildInitialCountQuery, appendNotification and reset must be implemented.
 */
package com.zx.smartring.ble.protocol

import com.zx.smartring.ble.QbRingRotation
import com.zx.smartring.ble.QbRingScreenOffMode

import java.time.ZonedDateTime

// Builders with a default body return null when the adapter does not support the command.
interface RingProtocolAdapter {
    /**
     * Returns plain bytes rather than a command, and may be null.
     */
    fun buildInitialCountQuery(): ByteArray?

    fun buildFindRingCommand(enabled: Boolean): RingProtocolCommand? = null

    /**
     * prayerReminderEnabled defaults to false.
     */
    fun buildRotateScreenCommand(
        rotation: QbRingRotation,
        prayerReminderEnabled: Boolean = false,
    ): RingProtocolCommand? = null

    fun buildScreenOffCommand(mode: QbRingScreenOffMode): RingProtocolCommand? = null

    fun buildTimeSyncCommand(now: ZonedDateTime): RingProtocolCommand? = null

    fun buildSettingsQueryCommand(): RingProtocolCommand? = null

    fun buildPrayerReminderCommand(
        enabled: Boolean,
        rotation: QbRingRotation,
    ): RingProtocolCommand? = null

    fun buildPrayerTimesCommand(times: RingPrayerTimes): RingProtocolCommand? = null

    fun buildPrayerAdjustmentsCommand(
        adjustments: RingPrayerAdjustments,
    ): RingProtocolCommand? = null

    fun buildApplyPresetCommand(preset: RingTasbeehPreset): RingProtocolCommand? = null

    fun buildResetCountCommand(preset: RingTasbeehPreset): RingProtocolCommand? = null

    /**
     * Returns a list, so one notification can yield no event or several.
     */
    fun appendNotification(bytes: ByteArray): List<RingProtocolEvent>

    fun reset()
}
