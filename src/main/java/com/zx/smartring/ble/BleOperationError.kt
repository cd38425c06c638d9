/*
 * Reasons a single ring operation fails, delivered through onOperationFailed.
 */
package com.zx.smartring.ble

enum class BleOperationError {
    NOT_READY,
    UNSUPPORTED,
    BUSY,
    WRITE_FAILED,
    REJECTED,
    TIMEOUT
}
