/*
 * Describes manufacturer data to match: a 16-bit company ID and a non-empty byte prefix.
 */
package com.zx.smartring.ble.profile

data class ManufacturerSignature(
    val companyId: Int,
    val dataPrefix: ByteArray,
) {
    init {
        require(companyId in 0..0xffff)
        require(dataPrefix.isNotEmpty())
    }
}
