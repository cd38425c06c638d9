/*
 * Ring actions whose outcome is reported through onOperationSucceeded or onOperationFailed.
 */
package com.zx.smartring.ble

enum class QbRingOperation {
    FIND_RING,
    ROTATE_SCREEN,
    SCREEN_OFF,
    SYNC_TIME,
    QUERY_SETTINGS,
    PRAYER_TIMES,
    PRAYER_ADJUSTMENTS,
    PRAYER_REMINDER,
    APPLY_PRESET,
    RESET_COUNT
}
