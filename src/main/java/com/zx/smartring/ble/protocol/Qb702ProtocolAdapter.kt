/*
 * Encodes QB702 commands as frames of 0xEA, a command byte, the payload bytes and 0xAE, and
 * decodes notification bytes from the ring, framed with 0xEB, into count, settings and
 * acknowledgement events. Most builders return a RingProtocolCommand that carries the command code
 * the ring's reply should have. Multi-byte fields are big-endian in both directions. The builders
 * share no state; appendNotification keeps partial frames in a buffer between calls, and that
 * buffer persists until reset.
 */
package com.zx.smartring.ble.protocol

import com.zx.smartring.ble.QbRingOperation
import com.zx.smartring.ble.QbRingRotation
import com.zx.smartring.ble.QbRingScreenOffMode
import java.time.ZonedDateTime

class Qb702ProtocolAdapter : RingProtocolAdapter {
    /**
     * Received bytes that do not yet form a complete frame; they are carried over to the next
     * appendNotification call.
     */
    private var buffered = ByteArray(0)

    /**
     * Returns bare bytes with no expected reply code: EA 0C 00 00 00 00 00 AE. The reply is parsed
     * as a 14-byte frame.
     */
    override fun buildInitialCountQuery(): ByteArray =
        command(COMMAND_QUERY_CURRENT, 0, 0, 0, 0, 0)

    /**
     * When enabled, the frame is EA 13 01 00 AE; otherwise the third byte is 00.
     */
    override fun buildFindRingCommand(enabled: Boolean): RingProtocolCommand =
        RingProtocolCommand(
            operation = QbRingOperation.FIND_RING,
            expectedResponseCommand = COMMAND_FIND_RING,
            bytes = command(COMMAND_FIND_RING, if (enabled) 1 else 0, 0),
        )

    /**
     * The third payload byte is the flag byte from settingsMode and the other payload bytes are
     * fixed. Because the flag byte holds both rotation and reminder bits, callers must pass the
     * current reminder state, or the reminder bit is cleared.
     */
    override fun buildRotateScreenCommand(
        rotation: QbRingRotation,
        prayerReminderEnabled: Boolean,
    ): RingProtocolCommand =
        RingProtocolCommand(
            operation = QbRingOperation.ROTATE_SCREEN,
            expectedResponseCommand = COMMAND_ROTATE_SCREEN,
            bytes = command(
                COMMAND_ROTATE_SCREEN, 1, 4, settingsMode(rotation, prayerReminderEnabled),
                16, 40, 16, 50, 1, 0,
            ),
        )

    override fun buildScreenOffCommand(mode: QbRingScreenOffMode): RingProtocolCommand =
        RingProtocolCommand(
            operation = QbRingOperation.SCREEN_OFF,
            expectedResponseCommand = COMMAND_SCREEN_OFF,
            bytes = command(COMMAND_SCREEN_OFF, mode.wireValue, 0),
        )

    /**
     * Sends only the last two digits of the year. DayOfWeek runs Monday=1 to Sunday=7, so (value %
     * 7) + 1 maps Sunday to 1, Monday to 2 and Saturday to 7.
     */
    override fun buildTimeSyncCommand(now: ZonedDateTime): RingProtocolCommand =
        RingProtocolCommand(
            operation = QbRingOperation.SYNC_TIME,
            expectedResponseCommand = COMMAND_SYNC_TIME,
            bytes = command(
                COMMAND_SYNC_TIME, now.year % 100, now.monthValue, now.dayOfMonth,
                now.hour, now.minute, now.second, ((now.dayOfWeek.value % 7) + 1), 0,
            ),
        )

    /**
     * The ring answers with a 20-byte frame that carries a 17-byte payload.
     */
    override fun buildSettingsQueryCommand(): RingProtocolCommand =
        RingProtocolCommand(
            operation = QbRingOperation.QUERY_SETTINGS,
            expectedResponseCommand = COMMAND_QUERY_SETTINGS,
            bytes = command(COMMAND_QUERY_SETTINGS, 0),
        )

    override fun buildPrayerTimesCommand(times: RingPrayerTimes): RingProtocolCommand {
        // Each value is sent as two big-endian bytes, so 330 becomes 0x01 0x4A; bits above 16 are
        // dropped.
        val timeBytes = times.asList().flatMap { minutes ->
            listOf((minutes ushr 8) and 0xFF, minutes and 0xFF)
        }
        return RingProtocolCommand(
            operation = QbRingOperation.PRAYER_TIMES,
            expectedResponseCommand = COMMAND_PRAYER_TIMES,
            bytes = command(COMMAND_PRAYER_TIMES, *timeBytes.toIntArray(), 0),
        )
    }

    override fun buildPrayerAdjustmentsCommand(adjustments: RingPrayerAdjustments): RingProtocolCommand {
        val adjustmentBytes = adjustments.asList().flatMap { value ->
            val word = value and 0xFFFF
            listOf((word ushr 8) and 0xFF, word and 0xFF)
        }
        return RingProtocolCommand(
            operation = QbRingOperation.PRAYER_ADJUSTMENTS,
            expectedResponseCommand = COMMAND_PRAYER_ADJUSTMENTS,
            bytes = command(COMMAND_PRAYER_ADJUSTMENTS, *adjustmentBytes.toIntArray(), 0),
        )
    }

    /**
     * Shares the rotate-screen command code and therefore the expected reply code. The rotation is
     * passed in so that the rotation bit in the flag byte is kept.
     */
    override fun buildPrayerReminderCommand(
        enabled: Boolean,
        rotation: QbRingRotation,
    ): RingProtocolCommand =
        RingProtocolCommand(
            operation = QbRingOperation.PRAYER_REMINDER,
            expectedResponseCommand = COMMAND_ROTATE_SCREEN,
            bytes = command(
                COMMAND_ROTATE_SCREEN, 1, 4, settingsMode(rotation, enabled),
                11, 9, 12, 50, 1, 0,
            ),
        )

    /**
     * Apply-preset and reset-count send byte-identical frames; only the operation tag differs.
     */
    override fun buildApplyPresetCommand(preset: RingTasbeehPreset): RingProtocolCommand =
        RingProtocolCommand(
            operation = QbRingOperation.APPLY_PRESET,
            expectedResponseCommand = COMMAND_SET_PRESET,
            bytes = buildPresetFrame(preset),
        )

    override fun buildResetCountCommand(preset: RingTasbeehPreset): RingProtocolCommand =
        RingProtocolCommand(
            operation = QbRingOperation.RESET_COUNT,
            expectedResponseCommand = COMMAND_SET_PRESET,
            bytes = buildPresetFrame(preset),
        )

    /**
     * Empty input returns at once and leaves the buffer unchanged. Otherwise the loop pulls every
     * complete frame out of the buffer and leaves any trailing partial frame for the next call.
     */
    override fun appendNotification(bytes: ByteArray): List<RingProtocolEvent> {
        if (bytes.isEmpty()) return emptyList()
        buffered += bytes
        val events = mutableListOf<RingProtocolEvent>()

        // Frames from the ring: prefix, command, payload, end marker; a bad end marker drops one byte to resync.
        while (true) {
            // If there is no device prefix anywhere, nothing buffered can start a frame, so all of
            // it is discarded.
            val start = buffered.indexOf(DEVICE_PREFIX.toByte())
            if (start < 0) {
                buffered = byteArrayOf()
                return events
            }
            // Drops any bytes before the prefix so the frame starts at index 0.
            if (start > 0) buffered = buffered.copyOfRange(start, buffered.size)
            // The command byte is needed to know how long the frame is.
            if (buffered.size < 2) return events

            val command = buffered[1].toInt() and 0xFF
            // Frame length depends on the command: 20, 14 or 11 bytes for the three data replies,
            // and 5 bytes for every other command, which is treated as an acknowledgement.
            val size = when (command) {
                COMMAND_QUERY_SETTINGS -> SETTINGS_RESPONSE_SIZE
                COMMAND_QUERY_CURRENT -> QUERY_RESPONSE_SIZE
                COMMAND_COUNT_REPORT -> COUNT_REPORT_SIZE
                else -> ACK_SIZE
            }

            // Waits for more notifications until the whole frame has arrived.
            if (buffered.size < size) return events
            if (buffered[size - 1] != FRAME_END.toByte()) {
                buffered = buffered.copyOfRange(1, buffered.size)
                continue
            }

            // The payload excludes the prefix, the command byte and the end marker, so it is size
            // − 3 bytes, for example 14 → 11.
            val packet = buffered.copyOfRange(0, size)
            buffered = buffered.copyOfRange(size, buffered.size)
            val payload = packet.copyOfRange(2, packet.size - 1)

            when (command) {
                COMMAND_QUERY_SETTINGS -> if (payload.size == SETTINGS_PAYLOAD_SIZE) {
                    // The flags byte sits at packet index 5 and uses the same bits that
                    // settingsMode writes: 0x20 for the reminder and 0x08 for rotation.
                    val flags = payload[SETTINGS_MODE_OFFSET].toInt() and 0xFF
                    events += RingProtocolEvent.Settings(
                        prayerReminderEnabled = (flags and PRAYER_REMINDER_BIT) != 0,
                        rotation = if ((flags and ROTATION_BIT) != 0) {
                            QbRingRotation.ROTATED_180
                        } else {
                            QbRingRotation.NORMAL
                        },
                    )
                }

                // The total is the u32 at bytes 0–3 and the current count is the u16 at bytes 4–5;
                // bytes 6–7 are not read.
                COMMAND_COUNT_REPORT -> if (payload.size == 8) {
                    events += RingProtocolEvent.Count(
                        totalCount = u32(payload, 0),
                        currentCount = u16(payload, 4).toLong(),
                    )
                }

                COMMAND_QUERY_CURRENT -> if (payload.size == QUERY_CURRENT_PAYLOAD_SIZE) {
                    val current = u16(payload, CURRENT_COUNT_OFFSET).toLong()
                    events += RingProtocolEvent.Count(
                        totalCount = u32(payload, 0),
                        currentCount = if (current == UNINITIALIZED_COUNT) 0L else current,
                    )
                }

                else -> {
                    // Success only when the payload is exactly 01 00: EB 13 01 00 AE yields
                    // Acknowledgement(0x13, true), while EB 13 00 00 AE yields false.
                    val success = payload.size == 2 && payload[0] == 1.toByte() && payload[1] == 0.toByte()
                    events += RingProtocolEvent.Acknowledgement(command, success)
                }
            }
        }
    }

    /**
     * Discards any partial frame so that stale bytes are not joined onto later data.
     */
    override fun reset() {
        buffered = byteArrayOf()
    }

    private fun buildPresetFrame(preset: RingTasbeehPreset): ByteArray {
        // Throws IllegalArgumentException for an id outside 1..0xFFFFFFFF or a target outside
        // 1..9999.
        require(preset.id in 1L..0xFFFF_FFFFL)
        require(preset.targetCount in 1..9999)
        // Produces a 14-byte frame: a leading 0, the id as 4 big-endian bytes, the target as 4
        // bytes (33 → 00 00 00 21), the reminder mode byte and a trailing 0.
        return command(
            COMMAND_SET_PRESET,
            0,
            ((preset.id ushr 24) and 0xFF).toInt(),
            ((preset.id ushr 16) and 0xFF).toInt(),
            ((preset.id ushr 8) and 0xFF).toInt(),
            (preset.id and 0xFF).toInt(),
            (preset.targetCount ushr 24) and 0xFF,
            (preset.targetCount ushr 16) and 0xFF,
            (preset.targetCount ushr 8) and 0xFF,
            preset.targetCount and 0xFF,
            preset.reminderMode.wireValue,
            0,
        )
    }

    /**
     * Combines the two bits, so rotated with the reminder on gives 0x28.
     */
    private fun settingsMode(
        rotation: QbRingRotation,
        prayerReminderEnabled: Boolean,
    ): Int {
        val reminderBits = if (prayerReminderEnabled) PRAYER_REMINDER_BIT else 0
        val rotationBits = if (rotation == QbRingRotation.ROTATED_180) ROTATION_BIT else 0
        return reminderBits or rotationBits
    }

    /**
     * toByte keeps the low 8 bits, so values of 128 to 255 such as 0xEA still go out as the
     * intended byte.
     */
    private fun command(command: Int, vararg payload: Int): ByteArray =
        byteArrayOf(
            PHONE_PREFIX.toByte(),
            command.toByte(),
            *payload.map { it.toByte() }.toByteArray(),
            FRAME_END.toByte(),
        )

    /**
     * Big-endian unsigned read: 0x01 0x2C gives 300.
     */
    private fun u16(data: ByteArray, offset: Int): Int =
        ((data[offset].toInt() and 0xFF) shl 8) or (data[offset + 1].toInt() and 0xFF)

    /**
     * Returns a Long so that values of 0x80000000 and above stay positive.
     */
    private fun u32(data: ByteArray, offset: Int): Long =
        ((data[offset].toLong() and 0xFF) shl 24) or
            ((data[offset + 1].toLong() and 0xFF) shl 16) or
            ((data[offset + 2].toLong() and 0xFF) shl 8) or
            (data[offset + 3].toLong() and 0xFF)

    private companion object {
        const val PHONE_PREFIX = 0xEA
        const val DEVICE_PREFIX = 0xEB
        const val FRAME_END = 0xAE

        const val COMMAND_ROTATE_SCREEN = 0x02
        const val COMMAND_QUERY_SETTINGS = 0x03
        const val COMMAND_PRAYER_TIMES = 0x07
        const val COMMAND_SET_PRESET = 0x0B
        const val COMMAND_QUERY_CURRENT = 0x0C
        const val COMMAND_COUNT_REPORT = 0x0E
        const val COMMAND_FIND_RING = 0x13
        const val COMMAND_SYNC_TIME = 0x14
        const val COMMAND_PRAYER_ADJUSTMENTS = 0x18
        const val COMMAND_SCREEN_OFF = 0x1B

        // Sizes are whole frames, counting the prefix, command byte and end marker.
        const val ACK_SIZE = 5
        const val QUERY_RESPONSE_SIZE = 14
        const val COUNT_REPORT_SIZE = 11
        const val SETTINGS_RESPONSE_SIZE = 20
        const val QUERY_CURRENT_PAYLOAD_SIZE = 11
        const val SETTINGS_PAYLOAD_SIZE = 17
        const val CURRENT_COUNT_OFFSET = 4
        const val SETTINGS_MODE_OFFSET = 3
        const val UNINITIALIZED_COUNT = 0xFFFFL
        const val PRAYER_REMINDER_BIT = 0x20
        const val ROTATION_BIT = 0x08
    }
}
