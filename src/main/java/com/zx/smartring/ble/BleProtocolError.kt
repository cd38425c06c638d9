/*
 * Connection-level failures delivered through onProtocolError, separate from per-operation
 * BleOperationError.
 */
package com.zx.smartring.ble

enum class BleProtocolError {
    SERVICE_DISCOVERY_FAILED,
    INCOMPATIBLE_DEVICE,
    NOTIFICATION_SETUP_FAILED,
    INITIALIZATION_WRITE_FAILED,
    OPERATION_TIMEOUT
}
