/*
 * Sets up the main activity: the base context is wrapped by AppThemeManager before attaching, then
 * onCreate inflates activity_main, arms or cancels the daily recitation alarm from the stored
 * settings, and starts the pending blessing sync on a new thread.
 */
package com.zx.smartring

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.zx.smartring.blessing.BlessingSync
import com.zx.smartring.reminder.RecitationReminderScheduler
import com.zx.smartring.settings.AppThemeManager

class MainActivity : Activity() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppThemeManager.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        RecitationReminderScheduler.scheduleNext(this)
        // The sync talks to the server, so it runs off the main thread.
        Thread { BlessingSync.syncPending(applicationContext) }.start()
    }
}
