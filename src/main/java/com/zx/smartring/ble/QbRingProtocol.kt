/*
 * Phone frames start with PHONE_PREFIX and device frames with DEVICE_PREFIX; both carry a command
 * byte, a payload and FRAME_END. Builders produce outgoing frames. parseCountReport and
 * isSuccessfulAcknowledgement read QbRingFrame values that QbRingFrameStreamParser has already
 * cut, using the same size constants.
 */
package com.zx.smartring.ble

/**
 * Frame building and parsing for the QB ring protocol.
 */
object QbRingProtocol {
    const val DEVICE_PREFIX = 0xEB
    private const val PHONE_PREFIX = 0xEA
    const val FRAME_END = 0xAE

    const val COMMAND_ROTATE_SCREEN = 0x02
    const val COMMAND_FIND_RING = 0x13
    const val COMMAND_SCREEN_OFF = 0x1B
    const val COMMAND_QUERY_COUNT = 0x2B
    const val COMMAND_COUNT_REPORT = 0x38

    /**
     * Full lengths include the prefix, command and end byte, so each must equal its payload size
     * plus 3 (2+3, 10+3), or the parser will cut frames wrongly.
     */
    const val ACK_FRAME_SIZE = 5
    const val COUNT_FRAME_SIZE = 13

    private const val ACK_PAYLOAD_SIZE = 2
    private const val COUNT_PAYLOAD_SIZE = 10
    private const val TASK_ID_OFFSET = 0
    private const val COUNT_OFFSET = 4

    /**
     * Produces the four bytes EA 2B 00 AE.
     */
    fun buildQueryCountFrame(): ByteArray = buildCommand(COMMAND_QUERY_COUNT, 0)

    /**
     * enabled becomes 1 or 0 in the first payload byte, followed by a 0 byte, for a 5-byte frame.
     */
    fun buildFindRingFrame(enabled: Boolean): ByteArray {
        return buildCommand(COMMAND_FIND_RING, if (enabled) 1 else 0, 0)
    }

    /**
     * The frame is 12 bytes, while incoming frames with this command are sized as 5-byte acks by
     * the parser.
     */
    fun buildRotateScreenFrame(rotation: QbRingRotation): ByteArray {
        // EA 02 01 04 <device byte> 00 00 00 00 01 00 AE
        return byteArrayOf(
            PHONE_PREFIX.toByte(),
            COMMAND_ROTATE_SCREEN.toByte(),
            0x01,
            0x04,
            rotation.settingsByte.toByte(),
            0x00,
            0x00,
            0x00,
            0x00,
            0x01,
            0x00,
            FRAME_END.toByte()
        )
    }

    /**
     * For example, SECONDS_30 gives EA 1B 01 00 AE.
     */
    fun buildScreenOffFrame(mode: QbRingScreenOffMode): ByteArray {
        return buildCommand(COMMAND_SCREEN_OFF, mode.wireValue, 0)
    }

    fun parseCountReport(frame: QbRingFrame): QbRingCountReport? {
        // Null means any other command or payload length, not a malformed count.
        if (frame.command != COMMAND_COUNT_REPORT || frame.payload.size != COUNT_PAYLOAD_SIZE) return null
        return QbRingCountReport(
            taskId = u32be(frame.payload, TASK_ID_OFFSET),
            currentCount = u32be(frame.payload, COUNT_OFFSET)
        )
    }

    /**
     * Success requires exactly the payload 01 00; any other length or bytes, or a different
     * command, returns false.
     */
    fun isSuccessfulAcknowledgement(frame: QbRingFrame, command: Int): Boolean {
        return frame.command == command &&
            frame.payload.size == ACK_PAYLOAD_SIZE &&
            frame.payload[0] == 0x01.toByte() &&
            frame.payload[1] == 0x00.toByte()
    }

    fun u32be(data: ByteArray, offset: Int): Long {
        // Four bytes are required from offset, otherwise this throws IllegalArgumentException.
        // Masking with 0xFF stops sign extension, so FF FF FF FF yields 4294967295 rather than -1.
        require(offset >= 0 && offset + 3 < data.size)
        return ((data[offset].toLong() and 0xFF) shl 24) or
            ((data[offset + 1].toLong() and 0xFF) shl 16) or
            ((data[offset + 2].toLong() and 0xFF) shl 8) or
            (data[offset + 3].toLong() and 0xFF)
    }

    private fun buildCommand(command: Int, vararg payload: Int): ByteArray {
        require(command in 0..0xFF)
        require(payload.all { it in 0..0xFF })
        // Size is prefix + command + payload + end; two payload bytes give 5.
        return ByteArray(3 + payload.size).apply {
            this[0] = PHONE_PREFIX.toByte()
            this[1] = command.toByte()
            payload.forEachIndexed { index, byte -> this[index + 2] = byte.toByte() }
            this[lastIndex] = FRAME_END.toByte()
        }
    }
}
