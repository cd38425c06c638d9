/*
 * Stores a theme choice in private shared preferences and applies it by building a configuration
 * context, along with a stored language tag on platforms below API 33. currentMode and saveMode
 * use the same key that wrapContext reads. A saved mode therefore affects only contexts wrapped
 * after the save. isDark reports the night bits of whatever configuration a context carries.
 */
package com.zx.smartring.settings

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

object AppThemeManager {

    private const val PREFERENCES_NAME = "smart_ring_preferences"
    private const val KEY_THEME_MODE = "app_theme_mode"
    private const val KEY_LANGUAGE = "app_language"

    fun currentMode(context: Context): AppThemeMode {
        val stored = context
            .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getString(KEY_THEME_MODE, null)
        return AppThemeMode.fromStoredValue(stored)
    }

    fun saveMode(context: Context, mode: AppThemeMode) {
        context
            .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_THEME_MODE, mode.storedValue)
            .apply()
    }

    fun wrapContext(base: Context): Context {
        val preferences: SharedPreferences = base.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        // Working on a copy keeps every other setting and leaves the base context's configuration
        // unchanged.
        val configuration = Configuration(base.resources.configuration)

        // Older platforms have no per-app language setting, so apply the stored one here
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            preferences.getString(KEY_LANGUAGE, null)?.let { tag ->
                val locale = Locale.forLanguageTag(tag)
                configuration.setLocale(locale)
                configuration.setLayoutDirection(locale)
            }
        }

        // A missing or unknown stored value resolves to SYSTEM, which keeps the uiMode inherited
        // from base.
        when (AppThemeMode.fromStoredValue(preferences.getString(KEY_THEME_MODE, null))) {
            AppThemeMode.SYSTEM -> Unit
            // Clearing only the night bits before OR-ing in the new value keeps the UI mode type
            // bits intact.
            AppThemeMode.LIGHT -> configuration.uiMode =
                (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
                    Configuration.UI_MODE_NIGHT_NO
            AppThemeMode.DARK -> configuration.uiMode =
                (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
                    Configuration.UI_MODE_NIGHT_YES
        }

        return base.createConfigurationContext(configuration)
    }

    /**
     * A night value of UI_MODE_NIGHT_UNDEFINED counts as not dark here.
     */
    fun isDark(context: Context): Boolean {
        return (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
    }
}
