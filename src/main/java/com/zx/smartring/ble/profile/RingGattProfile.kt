/*
 * Holds a ring's GATT service UUID and two characteristic UUIDs, with the descriptor defaulting to
 * the standard Client Characteristic Configuration UUID 0x2902.
 */
package com.zx.smartring.ble.profile

import java.util.UUID

data class RingGattProfile(
    val serviceUuid: UUID,
    val txUuid: UUID,
    val rxUuid: UUID,
    val cccdUuid: UUID = STANDARD_CCCD_UUID,
) {
    companion object {
        val STANDARD_CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
