/*
 * Events that ring adapters return from notification frames; callers branch on the sealed type.
 */
package com.zx.smartring.ble.protocol

import com.zx.smartring.ble.QbRingRotation

/**
 * What a protocol adapter reads out of the ring's notifications.
 */
sealed class RingProtocolEvent {
    /**
     * currentCount is always set. The tests show QB702 filling totalCount and QB_V1 filling
     * presetId.
     */
    data class Count(
        val totalCount: Long? = null,
        val presetId: Long? = null,
        val currentCount: Long,
    ) : RingProtocolEvent()

    /**
     * command is the command byte being answered, such as 0x13 for find ring.
     */
    data class Acknowledgement(
        val command: Int,
        val success: Boolean,
    ) : RingProtocolEvent()

    data class Settings(
        val prayerReminderEnabled: Boolean,
        val rotation: QbRingRotation,
    ) : RingProtocolEvent()
}
