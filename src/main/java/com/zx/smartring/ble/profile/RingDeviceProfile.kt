/*
 * Describes one ring family: how to recognize its advertisements, its GATT layout, the features it
 * supports and a factory for its protocol adapter. The init block rejects a blank id, family name
 * or name prefix. Checking an advertisement tries name prefixes, then service UUIDs, then
 * manufacturer signatures, and stops at the first hit.
 */
package com.zx.smartring.ble.profile

import com.zx.smartring.ble.protocol.RingProtocolAdapter
import java.util.UUID

data class RingDeviceProfile(
    val id: String,
    val familyName: String,
    val namePrefixes: Set<String> = emptySet(),
    val advertisedServiceUuids: Set<UUID> = emptySet(),
    val manufacturerSignatures: List<ManufacturerSignature> = emptyList(),
    val gatt: RingGattProfile,
    val capabilities: Set<RingCapability>,
    val protocolFactory: () -> RingProtocolAdapter,
) {
    init {
        require(id.isNotBlank())
        require(familyName.isNotBlank())
        require(namePrefixes.all(String::isNotBlank))
        // Without at least one name prefix, service UUID or signature, matches could never return
        // true.
        require(
            namePrefixes.isNotEmpty() ||
                advertisedServiceUuids.isNotEmpty() ||
                manufacturerSignatures.isNotEmpty(),
        )
    }

    // An advertisement matches if its name, a service UUID or a manufacturer data prefix matches.
    fun matches(advertisement: RingAdvertisement): Boolean =
        namePrefixes.any { prefix -> advertisement.name?.startsWith(prefix, ignoreCase = true) == true } ||
            advertisedServiceUuids.any(advertisement.serviceUuids::contains) ||
            manufacturerSignatures.any { signature ->
                advertisement.manufacturerData[signature.companyId]?.startsWith(signature.dataPrefix) == true
            }

    /**
     * A shorter array never matches: [1] against the prefix [1, 2] is false.
     */
    private fun ByteArray.startsWith(prefix: ByteArray): Boolean =
        size >= prefix.size && prefix.indices.all { index -> this[index] == prefix[index] }
}
