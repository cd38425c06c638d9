/*
 * Records a scanned blessing by event id and blessing id, optionally tied to a recipient user.
 */
package com.zx.smartring.blessing

data class PendingBlessingScan(
    val eventId: String,
    val blessingId: String,
    val recipientUserId: Long? = null,
)
