/*
 * Connection lifecycle phases, declared from DISCONNECTED through to READY.
 */
package com.zx.smartring.ble

enum class BleConnectionState {
    DISCONNECTED,
    CONNECTING,
    DISCOVERING_SERVICES,
    ENABLING_NOTIFICATIONS,
    WAITING_INITIAL_COUNT,
    READY
}
