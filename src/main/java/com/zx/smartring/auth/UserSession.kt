/*
 * An account as signed in: display name, the token sent with server calls, and an optional user id
 * and email.
 */
package com.zx.smartring.auth

data class UserSession(
    val name: String,
    val token: String,
    val userId: Long?,
    val email: String?,
)
