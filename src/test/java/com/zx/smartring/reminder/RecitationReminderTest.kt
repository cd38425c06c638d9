/*
 * Tests, under Robolectric, that RecitationReminderScheduler arms a single alarm at the next start
 * of the stored recitation window, and cancels it when the reminder is off or no window is stored.
 * They also test that a fired alarm posts the reminder notification and arms the next one. Each
 * test first writes settings through store, then calls scheduleNext. It then reads the shadow
 * AlarmManager and NotificationManager. The default zone is set to UTC before every test, so
 * minute-of-day offsets map directly onto epoch-millisecond triggers.
 */
package com.zx.smartring.reminder

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.zx.smartring.settings.AppSettingsStore
import com.zx.smartring.settings.RecitationWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class RecitationReminderTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications = shadowOf(notificationManager)

    @Before
    fun fixZone() = TimeZone.setDefault(TimeZone.getTimeZone("UTC"))

    /** Stores the reminder switch and a window starting [startOffsetMinutes] from now. */
    private fun store(enabled: Boolean, startOffsetMinutes: Int?): ZonedDateTime {
        // Truncated to the whole minute because window starts are stored as minutes of the day, so
        // the expected trigger lands exactly on one.
        val now = ZonedDateTime.now().truncatedTo(ChronoUnit.MINUTES)
        // A null offset stores no window at all, which is the case the cancel test needs.
        val window = startOffsetMinutes?.let {
            // For example, at 23:00 (1380) an offset of 90 gives floorMod(1470, 1440) = 30, which
            // is 00:30. At 00:30 an offset of -90 gives floorMod(-60, 1440) = 1380.
            val start = Math.floorMod(now.hour * 60 + now.minute + it, 1440)
            // The window ends before it starts, so it crosses midnight.
            RecitationWindow(start, Math.floorMod(start - 120, 1440))
        }
        // Loading first and copying keeps every other stored setting unchanged.
        AppSettingsStore.save(
            context,
            AppSettingsStore.load(context).copy(dailyReminderEnabled = enabled, recitationWindow = window)
        )
        // Callers build their expected trigger times from this same truncated instant.
        return now
    }

    @Test
    fun armsTheAlarmAtTheWindowsNextStart() {
        val now = store(enabled = true, startOffsetMinutes = 90)
        RecitationReminderScheduler.scheduleNext(context)
        // The window starts 90 minutes after now, so the alarm is due at now plus 90 minutes in
        // epoch milliseconds.
        assertEquals(now.plusMinutes(90).toInstant().toEpochMilli(), alarms.peekNextScheduledAlarm()!!.triggerAtMs)

        // A start already past today goes to tomorrow.
        store(enabled = true, startOffsetMinutes = -90)
        RecitationReminderScheduler.scheduleNext(context)
        // A start 90 minutes in the past falls 1350 minutes ahead, on the next day.
        assertEquals(now.plusMinutes(1440 - 90).toInstant().toEpochMilli(), alarms.peekNextScheduledAlarm()!!.triggerAtMs)
        // Rescheduling replaces the earlier alarm instead of adding a second one.
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun cancelsTheAlarmWhenOffOrWithoutWindow() {
        // Two cases: the switch is off while a window is kept, and the switch is on with no
        // window.
        for ((enabled, offset) in listOf(false to 90, true to null)) {
            // An alarm is armed first so that its cancellation can be observed.
            store(enabled = true, startOffsetMinutes = 90)
            RecitationReminderScheduler.scheduleNext(context)
            assertNotNull(alarms.peekNextScheduledAlarm())
            store(enabled, offset)
            RecitationReminderScheduler.scheduleNext(context)
            assertNull(alarms.peekNextScheduledAlarm())
        }
    }

    @Test
    fun theAlarmShowsTheNotificationAndArmsTheNextOne() {
        store(enabled = true, startOffsetMinutes = 90)
        RecitationReminderScheduler.scheduleNext(context)
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        // Firing removes the alarm, so any alarm seen later was armed by the receiver.
        assertNull(alarms.peekNextScheduledAlarm())
        // Idling the main looper runs the delivered broadcast, which posts the notification and
        // reschedules.
        shadowOf(Looper.getMainLooper()).idle()

        val notification = notifications.allNotifications.single()
        assertEquals("Time to recite", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Your recitation window has started.", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("Recitation reminder", notificationManager.getNotificationChannel(notification.channelId).name)
        assertNotNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun anotherActionDoesNothing() {
        store(enabled = true, startOffsetMinutes = 90)
        // Both an unknown action and a null intent must neither notify nor arm.
        RecitationReminderReceiver().onReceive(context, Intent("com.zx.smartring.action.OTHER"))
        RecitationReminderReceiver().onReceive(context, null)
        assertTrue(notifications.allNotifications.isEmpty())
        // scheduleNext is never called here, so any alarm would have come from the receiver.
        assertNull(alarms.peekNextScheduledAlarm())
    }
}
