/*
 * Turns NDEF tag text into a blessing reference, or null when the text can't be used. Text
 * starting with a brace is parsed as a JSON payload, which is kept alongside its blessing id.
 */
package com.zx.smartring.blessing

data class BlessingTagReference(
    val blessingId: String,
    val legacyPayload: BlessingPayload? = null,
) {
    companion object {
        fun fromNdefPayload(text: String): BlessingTagReference? {
            val value = text.trim()
            return when {
                value.startsWith("{") -> {
                    BlessingPayload.fromJson(value)?.let {
                        BlessingTagReference(it.blessingId, it)
                    }
                }
                // A bare id must be 1 to 64 letters, digits, hyphens or underscores: " abc-1 "
                // gives id abc-1, while "a b" gives null.
                value.isNotEmpty() && value.length <= 64 && value.all { character ->
                    character.isLetterOrDigit() || character == '-' || character == '_'
                } -> {
                    BlessingTagReference(value)
                }
                else -> null
            }
        }
    }
}
