/*
 * Reassembles ring notification bytes, which may arrive split or merged across chunks, into
 * complete QbRingFrame values. append adds each chunk to a private buffer, then loops: it locates
 * the device prefix, sizes the frame from its command byte and emits the frame once the end byte
 * sits at the last position. An incomplete tail stays buffered for the next call, and reset
 * discards it.
 */
package com.zx.smartring.ble

class QbRingFrameStreamParser {
    private var buffered = ByteArray(0)

    fun append(chunk: ByteArray): List<QbRingFrame> {
        if (chunk.isEmpty()) return emptyList()
        buffered += chunk

        val frames = mutableListOf<QbRingFrame>()
        while (true) {
            // Bytes before the first prefix are discarded; if no prefix exists, the whole buffer
            // is dropped.
            val startIndex = buffered.indexOf(QbRingProtocol.DEVICE_PREFIX.toByte())
            if (startIndex < 0) {
                buffered = ByteArray(0)
                break
            }

            if (startIndex > 0) {
                buffered = buffered.copyOfRange(startIndex, buffered.size)
            }
            if (buffered.size < 2) break

            val command = buffered[1].toInt() and 0xff
            // Ack and count frames have fixed lengths of 5 and 13 bytes. Any other command runs to
            // the first end byte after its header; with none yet, the loop stops and waits for
            // more input.
            val frameSize = when (command) {
                QbRingProtocol.COMMAND_ROTATE_SCREEN,
                QbRingProtocol.COMMAND_FIND_RING,
                QbRingProtocol.COMMAND_SCREEN_OFF -> QbRingProtocol.ACK_FRAME_SIZE
                QbRingProtocol.COMMAND_COUNT_REPORT -> QbRingProtocol.COUNT_FRAME_SIZE
                else -> findFrameEnd(buffered)?.plus(1) ?: break
            }
            if (buffered.size < frameSize) break

            // Advancing one byte at a time guarantees every pass consumes input, so the loop
            // always terminates.
            if (buffered[frameSize - 1] != QbRingProtocol.FRAME_END.toByte()) {
                // Drop a false prefix byte and continue looking for the next frame.
                buffered = buffered.copyOfRange(1, buffered.size)
                continue
            }

            // For a 13-byte count frame, the payload is bytes 2..11, which is 10 bytes, matching
            // the size parseCountReport requires.
            frames += QbRingFrame(
                command = command,
                payload = buffered.copyOfRange(2, frameSize - 1)
            )
            buffered = buffered.copyOfRange(frameSize, buffered.size)
        }
        return frames
    }

    fun reset() {
        buffered = ByteArray(0)
    }

    /**
     * The search starts at index 2, so a prefix or command byte is never mistaken for the end
     * marker.
     */
    private fun findFrameEnd(data: ByteArray): Int? {
        for (index in 2 until data.size) {
            if (data[index] == QbRingProtocol.FRAME_END.toByte()) return index
        }
        return null
    }
}
