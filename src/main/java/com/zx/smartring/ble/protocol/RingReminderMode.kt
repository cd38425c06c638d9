package com.zx.smartring.ble.protocol

/**
 * wireValue is the reminder byte of the preset frame.
 */
enum class RingReminderMode(val wireValue: Int) {
    CONTINUOUS_TWICE(0x00),
    LONG_2_SECONDS(0x01)
}
