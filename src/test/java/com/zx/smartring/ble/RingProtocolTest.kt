/*
 * Pins the byte frames of the QB702 and QB_V1 ring adapters: the commands they build, the events
 * they parse from notification chunks, and profile lookup by name and id. hex turns
 * space-separated hex pairs into a byte array, so expected frames read as they go on the wire. In
 * these cases, command frames start with EA and end with AE, and notifications start with EB.
 */
package com.zx.smartring.ble

import com.zx.smartring.ble.profile.RingAdvertisement
import com.zx.smartring.ble.profile.RingDeviceProfiles
import com.zx.smartring.ble.protocol.RingPrayerTimes
import com.zx.smartring.ble.protocol.RingProtocolEvent.Acknowledgement
import com.zx.smartring.ble.protocol.RingProtocolEvent.Count
import com.zx.smartring.ble.protocol.RingProtocolEvent.Settings
import com.zx.smartring.ble.protocol.RingReminderMode
import com.zx.smartring.ble.protocol.RingTasbeehPreset
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import java.time.ZoneOffset
import java.time.ZonedDateTime

class RingProtocolTest {
    /**
     * For example, "EA 0C" gives bytes 0xEA and 0x0C; toByte wraps 0xEA to -22.
     */
    private fun hex(text: String) = text.split(' ').map { it.toInt(16).toByte() }.toByteArray()

    @Test
    fun profilesResolveFromNamesAndIds() {
        // As these cases show, a name with a suffix, in another case or with surrounding blanks
        // still resolves. An unknown name or a missing advertised name gives null.
        assertSame(RingDeviceProfiles.QB702, RingDeviceProfiles.resolve("QB702-A1"))
        assertSame(RingDeviceProfiles.QB_V1, RingDeviceProfiles.resolve("  qb-ring "))
        assertNull(RingDeviceProfiles.resolve("Other ring"))
        assertNull(RingDeviceProfiles.resolve(RingAdvertisement(name = null)))
        // findById takes profile ids such as "qb-v1"; an id without a profile gives null.
        assertSame(RingDeviceProfiles.QB_V1, RingDeviceProfiles.findById("qb-v1"))
        assertNull(RingDeviceProfiles.findById("qb703"))
    }

    @Test
    fun qb702BuildsCommandFrames() {
        val adapter = RingDeviceProfiles.QB702.protocolFactory()
        // Command 0x0C followed by five zero bytes, then the end byte.
        assertArrayEquals(hex("EA 0C 00 00 00 00 00 AE"), adapter.buildInitialCountQuery())
        val findRing = adapter.buildFindRingCommand(true)!!
        // expectedResponseCommand is the command of the acknowledgement that answers this frame.
        // Find ring on carries 01 00.
        assertEquals(0x13, findRing.expectedResponseCommand)
        assertArrayEquals(hex("EA 13 01 00 AE"), findRing.bytes)
        // A Thursday: ISO 4 goes out as 5.
        val now = ZonedDateTime.of(2026, 12, 17, 10, 20, 30, 0, ZoneOffset.UTC)
        // The year goes out as 1A (26), then month 0C, day 11 (17), hour 0A, minute 14 (20),
        // second 1E (30), and the weekday 05.
        assertArrayEquals(hex("EA 14 1A 0C 11 0A 14 1E 05 00 AE"), adapter.buildTimeSyncCommand(now)!!.bytes)
        // After 01, each minute of the day goes out as two big-endian bytes. For example, 330 is
        // 01 4A and 1200 is 04 B0.
        val times = RingPrayerTimes(330, 390, 750, 930, 1080, 1200)
        assertArrayEquals(
            hex("EA 07 01 4A 01 86 02 EE 03 A2 04 38 04 B0 00 AE"),
            adapter.buildPrayerTimesCommand(times)!!.bytes
        )
        // Rotation uses command 0x02 here, as on QB_V1, but with a different payload.
        assertArrayEquals(
            hex("EA 02 01 04 28 10 28 10 32 01 00 AE"),
            adapter.buildRotateScreenCommand(QbRingRotation.ROTATED_180, true)!!.bytes
        )
        // Preset id 258 appears as 01 02 and target 33 as 21, both big-endian. LONG_2_SECONDS goes
        // out as its wire value 01, and the ring answers on 0x0B.
        val preset = adapter.buildApplyPresetCommand(RingTasbeehPreset(258, 33, RingReminderMode.LONG_2_SECONDS))!!
        assertEquals(0x0B, preset.expectedResponseCommand)
        assertArrayEquals(hex("EA 0B 00 00 00 01 02 00 00 00 21 01 00 AE"), preset.bytes)
    }

    @Test
    fun qb702RefusesPresetsOutOfRange() {
        val adapter = RingDeviceProfiles.QB702.protocolFactory()
        // Both apply and reset check the preset before encoding: id 0 and target 10000 are both
        // refused.
        assertThrows(IllegalArgumentException::class.java) {
            adapter.buildApplyPresetCommand(RingTasbeehPreset(0, 33, RingReminderMode.CONTINUOUS_TWICE))
        }
        assertThrows(IllegalArgumentException::class.java) {
            adapter.buildResetCountCommand(RingTasbeehPreset(1, 10000, RingReminderMode.CONTINUOUS_TWICE))
        }
    }

    @Test
    fun qb702ReadsNotificationsAcrossChunks() {
        val adapter = RingDeviceProfiles.QB702.protocolFactory()
        // A count report split in two, the second chunk also holding a whole acknowledgement.
        assertEquals(emptyList<Any>(), adapter.appendNotification(hex("EB 0E 00 00")))
        // The first chunk alone is buffered and yields no event. Once the AE arrives, 01 2C reads
        // as total 300 and 00 21 as current 33. The rest of the chunk, EB 13 01 00 AE, is a
        // successful 0x13 acknowledgement.
        assertEquals(
            listOf(Count(totalCount = 300, currentCount = 33), Acknowledgement(0x13, true)),
            adapter.appendNotification(hex("01 2C 00 21 00 00 AE EB 13 01 00 AE"))
        )
        // An uninitialised current count (FFFF) reads as 0; a failed acknowledgement follows.
        assertEquals(
            listOf(Count(totalCount = 5, currentCount = 0), Acknowledgement(0x1B, false)),
            adapter.appendNotification(hex("EB 0C 00 00 00 05 FF FF 00 00 00 00 00 AE EB 1B 00 00 AE"))
        )
        // A 0x03 settings frame decodes into one Settings event.
        assertEquals(
            listOf(Settings(prayerReminderEnabled = true, rotation = QbRingRotation.ROTATED_180)),
            adapter.appendNotification(hex("EB 03 00 00 00 28 00 00 00 00 00 00 00 00 00 00 00 00 00 AE"))
        )
        // A frame with a bad end byte is dropped and the stream resyncs on the next prefix.
        assertEquals(
            listOf(Acknowledgement(0x13, true)),
            adapter.appendNotification(hex("55 EB 13 01 00 00 EB 13 01 00 AE"))
        )
    }

    @Test
    fun qbV1BuildsItsFramesAndLacksTheRest() {
        val adapter = RingDeviceProfiles.QB_V1.protocolFactory()
        // QB_V1 queries the count with command 0x2B and an empty payload.
        assertArrayEquals(hex("EA 2B 00 AE"), adapter.buildInitialCountQuery())
        // Find ring off sends 00 where QB702's find ring on sends 01.
        assertArrayEquals(hex("EA 13 00 00 AE"), adapter.buildFindRingCommand(false)!!.bytes)
        assertArrayEquals(
            hex("EA 02 01 04 C0 00 00 00 00 01 00 AE"),
            adapter.buildRotateScreenCommand(QbRingRotation.NORMAL)!!.bytes
        )
        // SECONDS_30 goes out as 01, and the ring answers on the same 0x1B command.
        val screenOff = adapter.buildScreenOffCommand(QbRingScreenOffMode.SECONDS_30)!!
        assertEquals(0x1B, screenOff.expectedResponseCommand)
        assertArrayEquals(hex("EA 1B 01 00 AE"), screenOff.bytes)
        // Commands QB_V1 lacks come back as null rather than throwing, so callers have to check
        // for null.
        assertNull(adapter.buildTimeSyncCommand(ZonedDateTime.now()))
        assertNull(adapter.buildSettingsQueryCommand())
        assertNull(adapter.buildApplyPresetCommand(RingTasbeehPreset(1, 33, RingReminderMode.CONTINUOUS_TWICE)))
    }

    @Test
    fun qbV1ReadsCountsAndAcknowledgements() {
        val adapter = RingDeviceProfiles.QB_V1.protocolFactory()
        // The count 00 00 00 AE holds the end byte, so the frame is read by its fixed size.
        assertEquals(emptyList<Any>(), adapter.appendNotification(hex("EB 38 00 00 00 07 00 00")))
        // The fixed-size body gives preset 7 and current count 0xAE (174). The 0x02
        // acknowledgement in the same chunk follows.
        assertEquals(
            listOf(Count(presetId = 7, currentCount = 0xAE), Acknowledgement(0x02, true)),
            adapter.appendNotification(hex("00 AE 00 00 AE EB 02 01 00 AE"))
        )
        // A 0x1B acknowledgement with payload 00 01 reads as failed.
        assertEquals(listOf(Acknowledgement(0x1B, false)), adapter.appendNotification(hex("EB 1B 00 01 AE")))
    }
}
