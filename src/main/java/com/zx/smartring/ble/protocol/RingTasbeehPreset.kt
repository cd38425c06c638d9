/*
 * A preset as a ring command carries it; QB702 rejects id 0 and target 10000.
 */
package com.zx.smartring.ble.protocol

data class RingTasbeehPreset(
    val id: Long,
    val targetCount: Int,
    val reminderMode: RingReminderMode,
)
