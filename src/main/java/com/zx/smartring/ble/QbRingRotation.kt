/*
 * Screen orientation; settingsByte fills index 4 of the rotate-screen frame.
 */
package com.zx.smartring.ble

enum class QbRingRotation(val settingsByte: Int) {
    NORMAL(0xC0),
    ROTATED_180(0xC8)
}
