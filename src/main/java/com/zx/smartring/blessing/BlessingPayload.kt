package com.zx.smartring.blessing

import org.json.JSONException
import org.json.JSONObject

/**
 * A blessing tag written as JSON.
 */
data class BlessingPayload(
    val blessingId: String,
) {
    companion object {
        /**
         * Null when the text is not a JSON object or holds no blessingId.
         */
        fun fromJson(text: String): BlessingPayload? {
            val json = try {
                JSONObject(text)
            } catch (error: JSONException) {
                return null
            }
            val blessingId = json.optString("blessingId").trim()
            return if (blessingId.isEmpty()) null else BlessingPayload(blessingId)
        }
    }
}
