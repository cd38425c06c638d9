/*
 * One device frame: the command byte as 0..255, and a payload without the prefix, command or end
 * byte.
 */
package com.zx.smartring.ble

data class QbRingFrame(
    val command: Int,
    val payload: ByteArray
)
