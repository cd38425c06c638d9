/*
 * Schedules and shows the daily recitation reminder. scheduleNext reads AppSettingsStore, then
 * either arms a one-shot RTC_WAKEUP alarm whose broadcast goes to RecitationReminderReceiver or
 * cancels that alarm. showNotification posts the reminder on its own channel. The alarm is
 * one-shot, so a later day needs another scheduleNext call; MainActivity makes one on each
 * creation.
 */
package com.zx.smartring.reminder

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.zx.smartring.R
import com.zx.smartring.settings.AppSettingsStore
import java.time.LocalTime
import java.time.ZonedDateTime

/**
 * The daily recitation reminder: an alarm at the start of the stored recitation window, whose
 * broadcast RecitationReminderReceiver turns into a notification.
 */
object RecitationReminderScheduler {
    /**
     * The action set on the alarm's broadcast intent.
     */
    internal const val ACTION_REMINDER = "com.zx.smartring.action.RECITATION_REMINDER"
    private const val CHANNEL_ID = "recitation_reminder"
    /**
     * A fixed id, so a new reminder notification replaces one still showing.
     */
    private const val NOTIFICATION_ID = 1
    /**
     * A fixed request code, which together with FLAG_UPDATE_CURRENT makes every call address the
     * same PendingIntent. That is what lets cancel and re-arming act on one alarm.
     */
    private const val REQUEST_CODE = 1

    fun showNotification(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists only updates its name and description, so this
        // can run for every reminder.
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.recitation_notification_channel),
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = context.getString(R.string.recitation_notification_channel_description)
            }
        )
        // With auto-cancel, the notification disappears once tapped.
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_settings_bell)
            .setContentTitle(context.getString(R.string.recitation_notification_title))
            .setContentText(context.getString(R.string.recitation_notification_body))
            .setAutoCancel(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * Arms the alarm at the window's next start, today if still ahead, else tomorrow. With the
     * daily reminder off or no window stored, an armed alarm is cancelled instead.
     */
    fun scheduleNext(context: Context) {
        val settings = AppSettingsStore.load(context)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Built even on the cancel path, because AlarmManager.cancel matches a PendingIntent with
        // the same request code, component and action.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            Intent(context, RecitationReminderReceiver::class.java).setAction(ACTION_REMINDER),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val window = settings.recitationWindow
        if (!settings.dailyReminderEnabled || window == null) {
            alarmManager.cancel(pendingIntent)
            return
        }
        val now = ZonedDateTime.now()
        // Worked example: startMinuteOfDay 300 becomes 18000 seconds, which is 05:00 today in the
        // device zone. A start of 1440 or more makes ofSecondOfDay throw.
        var next = now.with(LocalTime.ofSecondOfDay(window.startMinuteOfDay * 60L))
        // At 06:00 the 05:00 time has passed, so the alarm moves to 05:00 tomorrow. A time exactly
        // equal to now also moves to the next day.
        if (!next.isAfter(now)) next = next.plusDays(1)
        // set is inexact on newer platforms, so the alarm can fire somewhat after the window
        // start.
        alarmManager.set(AlarmManager.RTC_WAKEUP, next.toInstant().toEpochMilli(), pendingIntent)
    }
}
