/*
 * A tasbeeh preset with a name and a selected flag, plus the id, target and reminder mode.
 */
package com.zx.smartring.tasbeeh.preset

import com.zx.smartring.ble.protocol.RingReminderMode

data class TasbeehPreset(
    val id: Long,
    val name: String,
    val targetCount: Int,
    val reminderMode: RingReminderMode,
    val selected: Boolean,
)
