/*
 * Screen-off timeouts: wireValue is the payload byte sent, and seconds is the matching duration.
 */
package com.zx.smartring.ble

enum class QbRingScreenOffMode(val wireValue: Int, val seconds: Int) {
    SECONDS_10(0x00, 10),
    SECONDS_30(0x01, 30),
    SECONDS_60(0x02, 60)
}
