/*
 * Callback contract for one ring link. It reports connection progress, protocol readiness and
 * failures, count reports and device settings, and the outcome of each QbRingOperation. Setup
 * phases arrive as BleConnectionState values, and failures arrive as typed error enums or a raw
 * integer status.
 */
package com.zx.smartring.ble

interface BleConnectionListener {
    fun onConnecting(deviceName: String?)
    fun onGattConnected(deviceName: String)
    fun onProtocolStateChanged(state: BleConnectionState)
    fun onProtocolReady(deviceName: String, deviceAddress: String, profileId: String)
    fun onProtocolError(deviceName: String?, error: BleProtocolError)
    fun onConnectionFailed(deviceName: String?, status: Int)
    fun onDeviceCount(currentCount: Long, isInitialReport: Boolean)
    fun onDeviceSettings(prayerReminderEnabled: Boolean, rotation: QbRingRotation?)
    fun onOperationSucceeded(operation: QbRingOperation)
    fun onOperationFailed(operation: QbRingOperation, error: BleOperationError)
    fun onDisconnected(deviceName: String?, wasReady: Boolean)
}
