package com.zx.smartring.auth

import com.zx.smartring.StandInServer
import com.zx.smartring.network.SmartRingApiException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import java.util.UUID

class AuthApiTest {
    private val name = "user-" + UUID.randomUUID().toString().take(8)
    private val email = "$name@example.com"

    @Before
    fun pointAtStandIn() = StandInServer.use()

    @Test
    fun registersLogsInBindsAnEmailAndResetsThePassword() {
        // The stand-in does not serve /regist, so this goes through the retry on /register.
        AuthApi.register(name, "first-pass")
        val session = AuthApi.login(name, "first-pass")
        assertNotNull(session.userId)
        // profile has to rebuild the name and user id from the token alone to equal the login
        // session.
        assertEquals(session, AuthApi.profile(session.copy(name = "", userId = null)))

        AuthApi.sendBindEmailCode(session, email)
        val bound = AuthApi.bindEmail(session, email, StandInServer.emailCode("bind", email))
        assertEquals(email, bound.email)

        AuthApi.sendResetPasswordCode(email)
        val resetToken = AuthApi.verifyResetPasswordCode(email, StandInServer.emailCode("reset", email))
        AuthApi.resetPassword(resetToken, "second-pass")
        // The tokens are blanked because a new login can issue a different one. Everything else,
        // the bound email included, must carry over after the reset.
        assertEquals(bound.copy(token = ""), AuthApi.login(name, "second-pass").copy(token = ""))
    }

    @Test
    fun reportsTheServersErrors() {
        AuthApi.register(name, "first-pass")
        val taken = assertThrows(SmartRingApiException::class.java) { AuthApi.register(name, "other") }
        assertEquals(409 to "NAME_TAKEN", taken.statusCode to taken.code)

        // A wrong password has to come back as status 401.
        val wrongPassword = assertThrows(SmartRingApiException::class.java) { AuthApi.login(name, "wrong") }
        assertEquals(true, wrongPassword.isUnauthorized)

        val session = AuthApi.login(name, "first-pass")
        AuthApi.sendBindEmailCode(session, email)
        // A code was sent, but a different one is supplied.
        val wrongCode = assertThrows(SmartRingApiException::class.java) {
            AuthApi.bindEmail(session, email, "not-the-code")
        }
        assertEquals(400 to "INVALID_CODE", wrongCode.statusCode to wrongCode.code)
    }
}
