/*
 * Holds scanned advertisement fields, with manufacturer data keyed by company ID.
 */
package com.zx.smartring.ble.profile

import java.util.UUID

data class RingAdvertisement(
    val name: String?,
    val serviceUuids: Set<UUID> = emptySet(),
    val manufacturerData: Map<Int, ByteArray> = emptyMap(),
)
