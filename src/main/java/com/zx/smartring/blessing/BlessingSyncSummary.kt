/*
 * Lists the event ids synced in one run. selfEventIds is always a subset of syncedEventIds.
 */
package com.zx.smartring.blessing

data class BlessingSyncSummary(
    val syncedEventIds: Set<String>,
    val selfEventIds: Set<String>,
)
