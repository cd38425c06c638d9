/*
 * Lists the features a ring profile can declare in its capabilities.
 */
package com.zx.smartring.ble.profile

enum class RingCapability {
    LIVE_COUNT,
    FIND_RING,
    ROTATE_SCREEN,
    SCREEN_OFF,
    TIME_SYNC,
    PRAYER_TIMES,
    TASBEEH_PRESETS,
    RESET_COUNT,
}
