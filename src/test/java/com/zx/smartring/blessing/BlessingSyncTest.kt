package com.zx.smartring.blessing

import android.content.Context
import com.zx.smartring.StandInServer
import com.zx.smartring.auth.AuthApi
import com.zx.smartring.auth.SessionStore
import com.zx.smartring.auth.UserSession
import com.zx.smartring.network.SmartRingApiException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BlessingSyncTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtStandIn() = StandInServer.use()

    /** Signs a user in and stores the session as the app would, without its user id. */
    private fun signIn(name: String): UserSession {
        try {
            AuthApi.register(name, "pass")
        } catch (error: SmartRingApiException) {
            // The fixed name yusuf may already exist from another test, so NAME_TAKEN is accepted;
            // any other error fails the test.
            if (error.code != "NAME_TAKEN") throw error
        }
        val session = AuthApi.login(name, "pass")
        // Name and user id are blanked so that the sync has to fetch them from the account.
        SessionStore.save(context, session.copy(name = "", userId = null))
        return session
    }

    @Test
    fun sendsThePendingScansMeantForThisUser() {
        // yusuf is the sender of blessing-eid in the stand-in's blessings.json.
        val session = signIn("yusuf")
        // A recipient 1000 past this user's id stands for someone else, so this scan has to stay
        // pending.
        val forOther = PendingBlessingScan("event-3", "blessing-jumuah", session.userId!! + 1000)
        // With no recipient, the scan counts as meant for the signed-in user and is sent.
        BlessingPendingStore.add(context, PendingBlessingScan("event-1", "blessing-eid"))
        BlessingPendingStore.add(context, PendingBlessingScan("event-2", "blessing-jumuah", session.userId))
        BlessingPendingStore.add(context, forOther)

        val summary = BlessingSync.syncPending(context)

        // The second set holds event-1 alone, the blessing-eid scan sent by yusuf himself.
        assertEquals(BlessingSyncSummary(setOf("event-1", "event-2"), setOf("event-1")), summary)
        assertEquals(listOf(forOther), BlessingPendingStore.all(context))
        // The account call filled in the stored session's user id and name.
        assertEquals(session.copy(email = null), SessionStore.get(context))
    }

    @Test
    fun stopsAtTheFirstFailedReceive() {
        // A random name gives a fresh user for this test.
        signIn("sync-" + UUID.randomUUID().toString().take(8))
        val pending = listOf(
            PendingBlessingScan("event-1", "blessing-eid"),
            PendingBlessingScan("event-2", "no-such-blessing"),
            PendingBlessingScan("event-3", "blessing-ramadan"),
        )
        pending.forEach { BlessingPendingStore.add(context, it) }

        // event-2 names an unknown blessing, so its receive fails. event-3 is then never tried,
        // and both stay pending in their order.
        assertEquals(BlessingSyncSummary(setOf("event-1"), emptySet()), BlessingSync.syncPending(context))
        assertEquals(pending.drop(1), BlessingPendingStore.all(context))
    }

    @Test
    fun anUnauthorizedAnswerDropsTheSession() {
        val scan = PendingBlessingScan("event-1", "blessing-eid")
        BlessingPendingStore.add(context, scan)
        // Refreshing the account with an unknown token, then receiving with one.
        for (userId in listOf(null, 7L)) {
            SessionStore.save(context, UserSession("ghost", "unknown-token", userId, null))
            assertEquals(BlessingSyncSummary(emptySet(), emptySet()), BlessingSync.syncPending(context))
            assertNull(SessionStore.get(context))
        }
        assertEquals(listOf(scan), BlessingPendingStore.all(context))
    }
}
