package com.zx.smartring.network

/**
 * An error answer from the server: its HTTP status and the body's code and message.
 */
class SmartRingApiException(
    val statusCode: Int,
    val code: String,
    message: String,
) : Exception(message) {
    val isUnauthorized: Boolean
        get() = statusCode == 401
}
