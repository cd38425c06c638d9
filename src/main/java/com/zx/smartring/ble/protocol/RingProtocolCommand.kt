/*
 * Bundles the bytes to send with their operation and the response command number expected.
 */
package com.zx.smartring.ble.protocol

import com.zx.smartring.ble.QbRingOperation

data class RingProtocolCommand(
    val operation: QbRingOperation,
    val expectedResponseCommand: Int,
    val bytes: ByteArray,
)
