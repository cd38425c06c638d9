/*
 * Three theme choices with stored strings; null or unknown strings map back to SYSTEM.
 */
package com.zx.smartring.settings

enum class AppThemeMode(val storedValue: String) {
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark");

    companion object {
        fun fromStoredValue(value: String?): AppThemeMode {
            return entries.firstOrNull { it.storedValue == value } ?: SYSTEM
        }
    }
}
