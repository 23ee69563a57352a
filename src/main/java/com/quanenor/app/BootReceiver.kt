/*
 * Returns early unless the action is boot completed and the stored flag is true, the flag
 * defaulting to false when never set; then it starts MainActivity with FLAG_ACTIVITY_NEW_TASK,
 * which a receiver context needs because it has no task.
 */
package com.quanenor.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Starts the app after the device boots, when "Start on boot" (auto_boot_enabled) is on. */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        if (!context.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE).getBoolean("auto_boot_enabled", false)) return
        context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
