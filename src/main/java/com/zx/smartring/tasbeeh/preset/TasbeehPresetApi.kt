/*
 * Lists, saves, selects and deletes tasbeeh presets through SmartRingHttpClient, sending the
 * caller's token with each request. list and save both pass server JSON through parse, which drops
 * entries with bad fields. apiValue and parseReminder map RingReminderMode to and from the same
 * strings, so a new mode needs an entry in both.
 */
package com.zx.smartring.tasbeeh.preset

import com.zx.smartring.ble.protocol.RingReminderMode
import com.zx.smartring.network.SmartRingHttpClient
import org.json.JSONObject

object TasbeehPresetApi {
    fun list(token: String): List<TasbeehPreset> {
        // A response with no "all" array gives an empty list, and each entry that parse rejects is
        // skipped without error.
        val items = SmartRingHttpClient.get("/tasbeeh/presets", token).optJSONArray("all")
            ?: return emptyList()
        return buildList {
            for (index in 0 until items.length()) {
                parse(items.optJSONObject(index))?.let(::add)
            }
        }
    }

    fun save(token: String, preset: TasbeehPreset?): TasbeehPreset {
        requireNotNull(preset)
        val body = JSONObject()
            .put("name", preset.name)
            .put("targetCount", preset.targetCount)
            .put("reminderMode", preset.reminderMode.apiValue)
            .put("selected", preset.selected)
        // The id is sent only when it is positive, so a preset with id 0 goes without one.
        if (preset.id > 0L) body.put("id", preset.id)
        val response = SmartRingHttpClient.post("/tasbeeh/presets/save", body, token)
        // Throws IllegalArgumentException if the response has no "preset" object or that object
        // fails parse.
        return requireNotNull(parse(response.optJSONObject("preset")))
    }

    fun select(token: String, id: Long) {
        SmartRingHttpClient.post("/tasbeeh/presets/select", JSONObject().put("id", id), token)
    }

    fun delete(token: String, id: Long) {
        SmartRingHttpClient.post("/tasbeeh/presets/delete", JSONObject().put("id", id), token)
    }

    internal fun parse(json: JSONObject?): TasbeehPreset? {
        json ?: return null
        val id = json.optLong("id", 0L)
        val name = json.optString("name").trim()
        val target = json.optInt("targetCount", 0)
        val reminder = parseReminder(json.optString("reminderMode")) ?: return null
        // The reminder string is checked first. The target must be 1 through 9999, so 10000 or 0
        // returns null, as does a blank name or a non-positive id.
        if (id <= 0L || name.isEmpty() || target !in 1 until 10000) return null
        return TasbeehPreset(
            id = id,
            name = name,
            targetCount = target,
            reminderMode = reminder,
            selected = json.optBoolean("selected"),
        )
    }
}

val RingReminderMode.apiValue: String
    get() = when (this) {
        RingReminderMode.CONTINUOUS_TWICE -> "continuous_twice"
        RingReminderMode.LONG_2_SECONDS -> "long_2s"
    }

private fun parseReminder(value: String): RingReminderMode? =
    when (value) {
        "continuous_twice" -> RingReminderMode.CONTINUOUS_TWICE
        "long_2s" -> RingReminderMode.LONG_2_SECONDS
        else -> null
    }
