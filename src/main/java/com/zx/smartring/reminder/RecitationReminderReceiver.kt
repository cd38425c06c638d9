/*
 * Handles the reminder broadcast: any other or null action is ignored, otherwise it shows the
 * recitation notification and then schedules the next reminder.
 */
package com.zx.smartring.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class RecitationReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != RecitationReminderScheduler.ACTION_REMINDER) return
        RecitationReminderScheduler.showNotification(context)
        RecitationReminderScheduler.scheduleNext(context)
    }
}
