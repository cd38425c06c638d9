/*
 * Adapts the QbRing protocol to the generic RingProtocolAdapter interface. Each command builder
 * pairs a frame from QbRingProtocol with the operation it performs and the response command number
 * expected back. Incoming notification bytes go through one stream parser, whose frames are turned
 * into count or acknowledgement events. The same parser serves every appendNotification call until
 * reset() resets it.
 */
package com.zx.smartring.ble.protocol

import com.zx.smartring.ble.QbRingFrameStreamParser
import com.zx.smartring.ble.QbRingOperation
import com.zx.smartring.ble.QbRingProtocol
import com.zx.smartring.ble.QbRingRotation
import com.zx.smartring.ble.QbRingScreenOffMode

internal class QbRingProtocolAdapter : RingProtocolAdapter {
    /**
     * One parser per adapter, shared by all appendNotification calls.
     */
    private val parser = QbRingFrameStreamParser()

    /**
     * Raw bytes, not a command, so no expected response is paired with this query.
     */
    override fun buildInitialCountQuery(): ByteArray? = QbRingProtocol.buildQueryCountFrame()

    override fun buildFindRingCommand(enabled: Boolean): RingProtocolCommand =
        RingProtocolCommand(
            operation = QbRingOperation.FIND_RING,
            expectedResponseCommand = QbRingProtocol.COMMAND_FIND_RING,
            bytes = QbRingProtocol.buildFindRingFrame(enabled),
        )

    override fun buildRotateScreenCommand(
        rotation: QbRingRotation,
        prayerReminderEnabled: Boolean,
    ): RingProtocolCommand =
        RingProtocolCommand(
            operation = QbRingOperation.ROTATE_SCREEN,
            expectedResponseCommand = QbRingProtocol.COMMAND_ROTATE_SCREEN,
            bytes = QbRingProtocol.buildRotateScreenFrame(rotation),
        )

    override fun buildScreenOffCommand(mode: QbRingScreenOffMode): RingProtocolCommand =
        RingProtocolCommand(
            operation = QbRingOperation.SCREEN_OFF,
            expectedResponseCommand = QbRingProtocol.COMMAND_SCREEN_OFF,
            bytes = QbRingProtocol.buildScreenOffFrame(mode),
        )

    /**
     * Each frame is first tried as a count report; when parseCountReport gives null, it becomes an
     * acknowledgement of its own command, judged as successful against that same command. A count
     * report's taskId is passed on as presetId.
     */
    override fun appendNotification(bytes: ByteArray): List<RingProtocolEvent> =
        parser.append(bytes).map { frame ->
            when (val count = QbRingProtocol.parseCountReport(frame)) {
                null -> RingProtocolEvent.Acknowledgement(
                    command = frame.command,
                    success = QbRingProtocol.isSuccessfulAcknowledgement(frame, frame.command),
                )
                else -> RingProtocolEvent.Count(
                    presetId = count.taskId,
                    currentCount = count.currentCount,
                )
            }
        }

    override fun reset() {
        parser.reset()
    }
}
