/*
 * Keeps the pending blessing scans as one JSON array string in private SharedPreferences. Every
 * change reads the whole list through all, filters or appends, and writes the result back whole
 * through write. As a result, eventId acts as the key and the list keeps insertion order.
 */
package com.zx.smartring.blessing

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Scans not yet sent to the server, in the order they were added, kept in SharedPreferences.
 */
object BlessingPendingStore {
    private const val PREFERENCES_NAME = "smart_ring_blessing_pending"
    private const val KEY_PENDING = "pending"

    fun all(context: Context): List<PendingBlessingScan> {
        // When nothing is stored, the list is empty. An entry lacking eventId or blessingId makes
        // getString throw JSONException.
        val items = JSONArray(preferences(context).getString(KEY_PENDING, null) ?: "[]")
        return (0 until items.length()).map { index ->
            val item = items.getJSONObject(index)
            // putOpt in write skips a null recipient, so an absent key maps back to null here.
            PendingBlessingScan(
                eventId = item.getString("eventId"),
                blessingId = item.getString("blessingId"),
                recipientUserId = if (item.has("recipientUserId")) item.getLong("recipientUserId") else null,
            )
        }
    }

    /**
     * A scan whose eventId is already pending replaces the stored one.
     */
    fun add(context: Context, scan: PendingBlessingScan) {
        // The replaced scan moves to the end. For example, pending [a, b] plus a new a gives [b,
        // a].
        write(context, all(context).filter { it.eventId != scan.eventId } + scan)
    }

    fun remove(context: Context, eventId: String) {
        // An eventId that is not pending leaves the list as it was, though it is still rewritten.
        write(context, all(context).filter { it.eventId != eventId })
    }

    private fun write(context: Context, scans: List<PendingBlessingScan>) {
        val items = JSONArray()
        scans.forEach { scan ->
            items.put(
                JSONObject()
                    .put("eventId", scan.eventId)
                    .put("blessingId", scan.blessingId)
                    .putOpt("recipientUserId", scan.recipientUserId)
            )
        }
        // An empty list is stored as "[]". The write is applied asynchronously.
        preferences(context).edit().putString(KEY_PENDING, items.toString()).apply()
    }

    private fun preferences(context: Context) =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
}
