/*
 * Pairs a BluetoothDevice with its name, address, received signal strength and a
 * RingDeviceProfile.
 */
package com.zx.smartring.ble

import android.bluetooth.BluetoothDevice
import com.zx.smartring.ble.profile.RingDeviceProfile

data class NearbyBleDevice(
    val device: BluetoothDevice,
    val name: String,
    val address: String,
    val rssi: Int,
    val profile: RingDeviceProfile
)
