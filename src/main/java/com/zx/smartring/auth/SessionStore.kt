/*
 * Persists one signed-in session in a private SharedPreferences file. save writes name, token,
 * user id and email as separate keys; get rebuilds a UserSession from them; clear wipes the file
 * so get returns null again.
 */
package com.zx.smartring.auth

import android.content.Context

/**
 * The signed-in session, kept in SharedPreferences; a stored session always has a token.
 */
object SessionStore {
    private const val PREFERENCES_NAME = "smart_ring_session"
    private const val KEY_NAME = "name"
    private const val KEY_TOKEN = "token"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_EMAIL = "email"

    fun get(context: Context): UserSession? {
        val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        // Without a stored token get returns null, whatever the other keys hold.
        val token = preferences.getString(KEY_TOKEN, null) ?: return null
        // A missing name reads back as an empty string. A stored id of 0 or less reads back as
        // null, which matches save writing 0 for a null id.
        return UserSession(
            name = preferences.getString(KEY_NAME, null).orEmpty(),
            token = token,
            userId = preferences.getLong(KEY_USER_ID, 0L).takeIf { it > 0L },
            email = preferences.getString(KEY_EMAIL, null),
        )
    }

    /**
     * The edit is applied asynchronously. A null email goes through putString with null, which
     * removes that key.
     */
    fun save(context: Context, session: UserSession) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_NAME, session.name)
            .putString(KEY_TOKEN, session.token)
            .putLong(KEY_USER_ID, session.userId ?: 0L)
            .putString(KEY_EMAIL, session.email)
            .apply()
    }

    /**
     * Removes every key of this file, the token included, so get returns null afterwards.
     */
    fun clear(context: Context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
