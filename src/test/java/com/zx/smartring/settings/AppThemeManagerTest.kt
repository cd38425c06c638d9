/*
 * Checks that AppThemeManager.wrapContext applies the stored theme mode to the night bits of the
 * context it returns. The base context keeps the platform's night mode, set here by Robolectric's
 * night and notnight qualifiers. isDark reads the result, and currentMode reads back what saveMode
 * stored.
 */
package com.zx.smartring.settings

import android.content.Context
import android.content.res.Configuration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppThemeManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    @Config(qualifiers = "night")
    fun storedModeForcesTheWrappedContextsNightMode() {
        // Nothing stored: SYSTEM keeps the platform's night mode.
        assertEquals(true, AppThemeManager.isDark(AppThemeManager.wrapContext(context)))
        // LIGHT is saved while the platform reports night, so the wrapped context has to override
        // it.
        AppThemeManager.saveMode(context, AppThemeMode.LIGHT)
        val light = AppThemeManager.wrapContext(context)
        assertEquals(false, AppThemeManager.isDark(light))
        // The UI type bits survive, and the base context is left alone.
        assertEquals(
            context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK,
            light.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK
        )
        // The platform is still night here, which shows wrapContext did not change the base
        // context's configuration.
        assertEquals(true, AppThemeManager.isDark(context))
        assertEquals(AppThemeMode.LIGHT, AppThemeManager.currentMode(context))
    }

    @Test
    @Config(qualifiers = "notnight")
    fun darkModeForcesNightAndSystemKeepsDay() {
        // The platform is day, so with the default mode the wrapped context stays light.
        assertEquals(false, AppThemeManager.isDark(AppThemeManager.wrapContext(context)))
        AppThemeManager.saveMode(context, AppThemeMode.DARK)
        // DARK forces night even though the platform configuration is day.
        assertEquals(true, AppThemeManager.isDark(AppThemeManager.wrapContext(context)))
    }
}
