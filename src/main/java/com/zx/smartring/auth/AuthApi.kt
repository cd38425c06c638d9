/*
 * Wraps the account endpoints, sending JSON bodies through SmartRingHttpClient and turning replies
 * into UserSession values or reset tokens. The session returned by login carries the token that
 * profile and the email calls attach. Those calls return updated copies rather than changing the
 * session they receive. Password reset takes three calls in order: request a code, exchange it for
 * a reset token, then post the new password with that token.
 */
package com.zx.smartring.auth

import com.zx.smartring.network.SmartRingApiException
import com.zx.smartring.network.SmartRingHttpClient
import org.json.JSONObject

internal object AuthApi {
    fun register(name: String, password: String) {
        val body = JSONObject()
            .put("name", name)
            .put("passwd", password)
        try {
            SmartRingHttpClient.post("/regist", body)
        } catch (error: SmartRingApiException) {
            // Retry on /register when /regist answers 404
            if (error.statusCode != 404) throw error
            // If this fallback call fails, its exception reaches the caller.
            SmartRingHttpClient.post("/register", body)
        }
    }

    fun login(name: String, password: String): UserSession {
        val data = SmartRingHttpClient.post(
            "/login",
            JSONObject()
                .put("name", name)
                .put("passwd", password)
        )
        val token = data.optString("token").trim()
        // A blank or whitespace-only token counts as missing, so login never returns a session
        // without a token.
        if (token.isEmpty()) {
            throw SmartRingApiException(500, "INVALID_RESPONSE", "登录响应缺少 token")
        }
        // A missing, zero or negative userId becomes null, and a blank email becomes null.
        return UserSession(
            name = name,
            token = token,
            userId = data.optLong("userId", 0L).takeIf { it > 0L },
            email = data.optString("email").trim().takeIf { it.isNotEmpty() }
        )
    }

    fun profile(session: UserSession): UserSession {
        val data = SmartRingHttpClient.get("/me", session.token)
        // A missing name keeps the current one, and a missing userId keeps the stored id. A stored
        // null or any nonpositive id ends as null. The email is cleared whenever the reply has
        // none.
        return session.copy(
            name = data.optString("name", session.name),
            userId = data.optLong("userId", session.userId ?: 0L).takeIf { it > 0L },
            email = data.optString("email").trim().takeIf { it.isNotEmpty() }
        )
    }

    fun sendBindEmailCode(session: UserSession, email: String) {
        SmartRingHttpClient.post(
            "/email/code",
            JSONObject().put("email", email),
            session.token
        )
    }

    fun bindEmail(session: UserSession, email: String, code: String): UserSession {
        val data = SmartRingHttpClient.post(
            "/email/bind",
            JSONObject()
                .put("email", email)
                .put("code", code),
            session.token
        )
        // Unlike the opt reads elsewhere, getString throws if the reply lacks an email.
        return session.copy(email = data.getString("email"))
    }

    fun sendResetPasswordCode(email: String) {
        SmartRingHttpClient.post("/password/reset/code", JSONObject().put("email", email))
    }

    fun verifyResetPasswordCode(email: String, code: String): String {
        val data = SmartRingHttpClient.post(
            "/password/reset/verify",
            JSONObject()
                .put("email", email)
                .put("code", code)
        )
        return data.optString("resetToken").trim().also {
            if (it.isEmpty()) {
                throw SmartRingApiException(500, "INVALID_RESPONSE", "密码重置响应缺少凭证")
            }
        }
    }

    fun resetPassword(resetToken: String, password: String) {
        SmartRingHttpClient.post(
            "/password/reset",
            JSONObject()
                .put("resetToken", resetToken)
                .put("passwd", password)
        )
    }
}
