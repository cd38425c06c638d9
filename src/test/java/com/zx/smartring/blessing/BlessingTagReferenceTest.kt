/*
 * Checks BlessingTagReference.fromNdefPayload on tag text. JSON yields the trimmed blessingId
 * together with its BlessingPayload, a bare id yields a reference without a payload, and the other
 * inputs shown give null.
 */
package com.zx.smartring.blessing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BlessingTagReferenceTest {
    @Test
    fun readsJsonPayloadsAndBareIds() {
        // The outer text and the id inside are both trimmed; the extra key v is ignored.
        val fromJson = BlessingTagReference.fromNdefPayload(" {\"blessingId\": \" blessing-eid \", \"v\": 1} ")
        assertEquals(BlessingTagReference("blessing-eid", BlessingPayload("blessing-eid")), fromJson)
        // A trailing newline is trimmed from a bare id.
        assertEquals(BlessingTagReference("blessing_eid-2"), BlessingTagReference.fromNdefPayload("blessing_eid-2\n"))
    }

    @Test
    fun refusesTextThatIsNeither() {
        assertNull(BlessingTagReference.fromNdefPayload("{not json"))
        // Valid JSON without blessingId is refused rather than read as a bare id.
        assertNull(BlessingTagReference.fromNdefPayload("{\"id\": \"blessing-eid\"}"))
        // A space inside the text refuses it as a bare id.
        assertNull(BlessingTagReference.fromNdefPayload("blessing eid"))
        // 65 characters are refused.
        assertNull(BlessingTagReference.fromNdefPayload("x".repeat(65)))
        assertNull(BlessingTagReference.fromNdefPayload("  "))
    }
}
