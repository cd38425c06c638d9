/*
 * Decoded count frame holding two big-endian unsigned 32-bit fields, produced by
 * QbRingProtocol.parseCountReport.
 */
package com.zx.smartring.ble

data class QbRingCountReport(
    val taskId: Long,
    val currentCount: Long
)
