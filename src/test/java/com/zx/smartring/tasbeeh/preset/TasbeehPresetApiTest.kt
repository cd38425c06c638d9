/*
 * Exercises TasbeehPresetApi end to end against StandInServer for a freshly registered user:
 * saving, listing, selecting, updating and deleting presets. It also checks that parse turns one
 * JSON object into a TasbeehPreset, or into null when a field is out of range.
 */
package com.zx.smartring.tasbeeh.preset

import com.zx.smartring.StandInServer
import com.zx.smartring.auth.AuthApi
import com.zx.smartring.ble.protocol.RingReminderMode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.UUID

class TasbeehPresetApiTest {
    @Test
    fun savesListsSelectsUpdatesAndDeletesPresets() {
        // Called before any request, ahead of registering the account.
        StandInServer.use()
        // A random suffix gives every run its own account, so list returns only the presets made
        // here.
        val name = "presets-" + UUID.randomUUID().toString().take(8)
        AuthApi.register(name, "pass")
        val token = AuthApi.login(name, "pass").token

        // Id 0 marks a new preset. save returns the stored preset with its assigned id, and later
        // equality checks rely on that.
        val first = TasbeehPresetApi.save(token, TasbeehPreset(0, "Subhanallah", 33, RingReminderMode.CONTINUOUS_TWICE, true))
        val second = TasbeehPresetApi.save(token, TasbeehPreset(0, "Alhamdulillah", 99, RingReminderMode.LONG_2_SECONDS, false))
        // list returns presets in the order they were saved.
        assertEquals(listOf(first, second), TasbeehPresetApi.list(token))

        TasbeehPresetApi.select(token, second.id)
        val listed = TasbeehPresetApi.list(token)
        // Selecting the second clears the first's flag, even though the first was saved as
        // selected.
        assertEquals(listOf(false, true), listed.map { it.selected })

        val changed = listed[1].copy(name = "Allahu Akbar", targetCount = 34)
        // The copy keeps its nonzero id, so this save updates the existing preset and returns it
        // unchanged.
        val updated = TasbeehPresetApi.save(token, changed)
        assertEquals(changed, updated)
        TasbeehPresetApi.delete(token, first.id)
        assertEquals(listOf(updated), TasbeehPresetApi.list(token))
    }

    @Test
    fun parseDropsBadEntries() {
        // The name " Dhikr " is trimmed, the missing selected flag becomes false, and "long_2s"
        // maps to LONG_2_SECONDS.
        val good = JSONObject("""{"id": 4, "name": " Dhikr ", "targetCount": 9999, "reminderMode": "long_2s"}""")
        assertEquals(TasbeehPreset(4, "Dhikr", 9999, RingReminderMode.LONG_2_SECONDS, false), TasbeehPresetApi.parse(good))
        // Each case copies good through toString, so good itself is never modified.
        assertNull(TasbeehPresetApi.parse(JSONObject(good.toString()).put("reminderMode", "buzz")))
        assertNull(TasbeehPresetApi.parse(JSONObject(good.toString()).put("name", "  ")))
        // targetCount must lie in 1..9999: 10000 and 0 are rejected, while 1 and 9999 pass.
        assertNull(TasbeehPresetApi.parse(JSONObject(good.toString()).put("targetCount", 10000)))
        assertNull(TasbeehPresetApi.parse(JSONObject(good.toString()).put("targetCount", 0)))
        // An id of 0 is rejected by parse, although save accepts it for new presets.
        assertNull(TasbeehPresetApi.parse(JSONObject(good.toString()).put("id", 0)))
        assertNotNull(TasbeehPresetApi.parse(JSONObject(good.toString()).put("targetCount", 1)))
    }
}
