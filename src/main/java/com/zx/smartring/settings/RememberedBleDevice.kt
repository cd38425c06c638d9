/*
 * Plain value holding a device's name, address and profile id.
 */
package com.zx.smartring.settings

data class RememberedBleDevice(
    val name: String,
    val address: String,
    val profileId: String
)
