/*
 * Holds the outcome of one receive call; BlessingSync checks isSelf.
 */
package com.zx.smartring.blessing

data class BlessingReceiveResult(
    val duplicate: Boolean,
    val isSelf: Boolean,
)
