/*
 * Uploads stored pending blessing scans for the signed-in user and reports which event ids went
 * through. If the session has no user id, it is filled in from the account call and saved before
 * anything is sent. Scans are sent one at a time in store order. Each success is removed from the
 * pending store before the next scan, so an early stop leaves the rest queued. The first failure
 * ends the run, and an unauthorized error also clears the session.
 */
package com.zx.smartring.blessing

import android.content.Context
import android.util.Log
import com.zx.smartring.auth.SessionStore
import com.zx.smartring.network.SmartRingApiException

object BlessingSync {
    fun syncPending(context: Context): BlessingSyncSummary {
        var session = SessionStore.get(context) ?: return BlessingSyncSummary(emptySet(), emptySet())
        if (session.userId == null) {
            try {
                val account = BlessingApi.account(session.token)
                session = session.copy(name = account.name, userId = account.userId)
                SessionStore.save(context, session)
            } catch (error: SmartRingApiException) {
                if (error.isUnauthorized) SessionStore.clear(context)
                return BlessingSyncSummary(emptySet(), emptySet())
            } catch (error: Exception) {
                Log.w(TAG, "Unable to refresh account before blessing sync", error)
                return BlessingSyncSummary(emptySet(), emptySet())
            }
        }
        // If the account call still gave no user id, nothing is synced.
        val currentUserId = session.userId ?: return BlessingSyncSummary(emptySet(), emptySet())
        val synced = linkedSetOf<String>()
        val selfSynced = linkedSetOf<String>()
        BlessingPendingStore.all(context).forEach { pending ->
            val targetUserId = pending.recipientUserId
            // Scans tied to another user are skipped and stay stored. Scans with no recipient go
            // to whoever is signed in.
            if (targetUserId != null && targetUserId != currentUserId) return@forEach
            try {
                val result = BlessingApi.receive(session.token, pending.blessingId, pending.eventId)
                BlessingPendingStore.remove(context, pending.eventId)
                synced += pending.eventId
                if (result.isSelf) selfSynced += pending.eventId
            } catch (error: SmartRingApiException) {
                if (error.isUnauthorized) SessionStore.clear(context)
                // The summary keeps the scans that succeeded before the failure.
                return BlessingSyncSummary(synced, selfSynced)
            } catch (error: Exception) {
                Log.w(TAG, "Unable to sync pending blessing event ${pending.eventId}", error)
                return BlessingSyncSummary(synced, selfSynced)
            }
        }
        return BlessingSyncSummary(synced, selfSynced)
    }

    private const val TAG = "BlessingSync"
}
