/*
 * Calls the server for blessings. account turns a bare token into its user through the profile
 * call, and receive records one scanned blessing under an event id.
 */
package com.zx.smartring.blessing

import com.zx.smartring.auth.AuthApi
import com.zx.smartring.auth.UserSession
import com.zx.smartring.network.SmartRingHttpClient
import org.json.JSONObject

object BlessingApi {
    /**
     * The account behind a token, read from the same profile call that AuthApi makes.
     */
    fun account(token: String): UserSession =
        AuthApi.profile(UserSession(name = "", token = token, userId = null, email = null))

    /**
     * Posts blessingId and eventId with the bearer token. Error statuses surface as
     * SmartRingApiException from the client. A flag missing from the answer reads as false through
     * optBoolean.
     */
    fun receive(token: String, blessingId: String, eventId: String): BlessingReceiveResult {
        val data = SmartRingHttpClient.post(
            "/blessings/receive",
            JSONObject()
                .put("blessingId", blessingId)
                .put("eventId", eventId),
            token
        )
        return BlessingReceiveResult(
            duplicate = data.optBoolean("duplicate"),
            isSelf = data.optBoolean("isSelf"),
        )
    }
}
