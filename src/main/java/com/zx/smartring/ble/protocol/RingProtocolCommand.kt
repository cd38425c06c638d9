package com.zx.smartring.ble.protocol

import com.zx.smartring.ble.QbRingOperation

/**
 * Equality on a ByteArray field compares references, so two commands with equal frame bytes are
 * not equal.
 */
internal data class RingProtocolCommand(
    val operation: QbRingOperation,
    val commandId: Int,
    val frame: ByteArray,
)
