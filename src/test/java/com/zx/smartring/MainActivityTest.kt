/*
 * Checks under Robolectric that MainActivity lays out a WaveHeaderView as its first content child.
 * It also checks that creating the activity arms an alarm when a reminder window was saved
 * beforehand.
 */
package com.zx.smartring

import android.app.AlarmManager
import android.content.Context
import android.view.ViewGroup
import com.zx.smartring.settings.AppSettingsStore
import com.zx.smartring.settings.RecitationWindow
import com.zx.smartring.ui.widget.WaveHeaderView
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsWithTheHeaderAndArmsTheReminder() {
        val context: Context = RuntimeEnvironment.getApplication()
        // The settings must be saved before the activity is built, because onCreate reads them
        // when it schedules. Start 300 is 05:00.
        AppSettingsStore.save(
            context,
            AppSettingsStore.load(context).copy(dailyReminderEnabled = true, recitationWindow = RecitationWindow(300, 360))
        )

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // The header is cast as the first child of the content frame; a non-zero size shows that
        // layout ran.
        val header = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WaveHeaderView
        assertTrue(header.width > 0 && header.height > 0)
        // An alarm is present only if scheduleNext took the arming path rather than cancelling.
        assertNotNull(shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager).peekNextScheduledAlarm())
    }
}
