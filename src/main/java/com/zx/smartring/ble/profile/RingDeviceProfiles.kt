/*
 * Describes the two supported ring families, each with its name prefixes, GATT UUIDs, capability
 * set and protocol adapter constructor, and looks up a profile by scanned advertisement, by device
 * name or by id. The lookups return the first profile in `all` that fits, so list order decides
 * the result when more than one profile matches.
 */
package com.zx.smartring.ble.profile

import com.zx.smartring.ble.protocol.Qb702ProtocolAdapter
import com.zx.smartring.ble.protocol.QbRingProtocolAdapter
import java.util.UUID

internal object RingDeviceProfiles {
    const val QB702_ID = "qb702"
    const val QB_V1_ID = "qb-v1"

    /**
     * QB702 has eight capabilities, including prayer times, tasbeeh presets and count reset.
     * `protocolFactory` is a constructor reference, so each call to it builds a new adapter
     * instance.
     */
    val QB702 = RingDeviceProfile(
        id = QB702_ID,
        familyName = "QB702",
        namePrefixes = setOf("QB702"),
        gatt = RingGattProfile(
            serviceUuid = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb"),
            txUuid = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb"),
            rxUuid = UUID.fromString("00000003-0000-1000-8000-00805f9b34fb"),
        ),
        capabilities = setOf(
            RingCapability.LIVE_COUNT,
            RingCapability.FIND_RING,
            RingCapability.ROTATE_SCREEN,
            RingCapability.SCREEN_OFF,
            RingCapability.TIME_SYNC,
            RingCapability.PRAYER_TIMES,
            RingCapability.TASBEEH_PRESETS,
            RingCapability.RESET_COUNT,
        ),
        protocolFactory = ::Qb702ProtocolAdapter,
    )

    /**
     * Uses the same service and characteristic UUIDs as QB702, but has only the four basic
     * capabilities, so a QB702 ring resolved to this profile would offer fewer features.
     */
    val QB_V1 = RingDeviceProfile(
        id = QB_V1_ID,
        familyName = "QB",
        namePrefixes = setOf("QB"),
        gatt = RingGattProfile(
            serviceUuid = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb"),
            txUuid = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb"),
            rxUuid = UUID.fromString("00000003-0000-1000-8000-00805f9b34fb"),
        ),
        capabilities = setOf(
            RingCapability.LIVE_COUNT,
            RingCapability.FIND_RING,
            RingCapability.ROTATE_SCREEN,
            RingCapability.SCREEN_OFF,
        ),
        protocolFactory = ::QbRingProtocolAdapter,
    )

    /**
     * QB702 comes first, so it is tried before the shorter "QB" family when resolving.
     */
    val all: List<RingDeviceProfile> = listOf(QB702, QB_V1)

    /**
     * Trims the name and wraps it in an advertisement that carries only the name, then delegates
     * to the advertisement overload.
     */
    fun resolve(deviceName: String): RingDeviceProfile? =
        resolve(RingAdvertisement(name = deviceName.trim()))

    fun resolve(advertisement: RingAdvertisement): RingDeviceProfile? =
        all.firstOrNull { it.matches(advertisement) }

    /**
     * Returns null for an unknown id.
     */
    fun findById(id: String): RingDeviceProfile? =
        all.firstOrNull { it.id == id }
}
