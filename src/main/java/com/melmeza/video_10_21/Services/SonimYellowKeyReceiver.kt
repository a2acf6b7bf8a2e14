/*
 * Turns a long press of the Sonim yellow key into opening the app. A key-down broadcast schedules
 * a one-second delayed runnable on the main looper, and a key-up broadcast removes it. The
 * runnable vibrates the device and then launches either MainActivity or the package's launch
 * intent. Both broadcasts are ignored unless the user preference is enabled and the screen is on
 * and unlocked.
 */
package com.melmeza.video_10_21.Services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.melmeza.video_10_21.Activities.Main.MainActivity
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.instance

class SonimYellowKeyReceiver : BroadcastReceiver(), DIAware {
    companion object {
        /**
         * These live in the companion so that a key-up broadcast, even one handled by a different
         * receiver instance, can cancel the runnable that key-down posted.
         */
        private val handler = Handler(Looper.getMainLooper())
        var runnable: Runnable? = null
        private const val INTERVAL = 1000L
        private const val YELLOW_KEY_DOWN_INTENT_ACTION = "com.sonim.intent.action.YELLOW_KEY_DOWN"
        private const val YELLOW_KEY_UP_INTENT_ACTION = "com.sonim.intent.action.YELLOW_KEY_UP"
    }

    override lateinit var di: DI
    private val coroutineScope = CoroutineScope(Dispatchers.Main)
    override fun onReceive(context: Context, intent: Intent) {
        // The application context must implement DIAware. The repository below is resolved lazily
        // from this container when the coroutine first reads it.
        di = (context.applicationContext as DIAware).di
        val userPreferencesRepository by instance<UserPreferencesRepository>()

        coroutineScope.launch {
            val sonimEnabled = userPreferencesRepository.sonimEnabled.first()
            if (!sonimEnabled || Utils.deviceLocked(context) || !Utils.isScreenOn(context)) {
                return@launch
            }
            // Holding the key for INTERVAL triggers the action; releasing it earlier cancels it
            when (intent.action) {
                YELLOW_KEY_DOWN_INTENT_ACTION -> {
                    // Example: a key down at 0 ms and up at 600 ms removes this runnable before it
                    // runs. Held past 1000 ms, it vibrates and navigates.
                    runnable = Runnable {
                        Utils.shortVibrateDevice(context)
                        goToNextActivity(context)
                    }
                    runnable?.let { handler.postDelayed(it, INTERVAL) }
                }

                YELLOW_KEY_UP_INTENT_ACTION -> {
                    runnable?.let {
                        handler.removeCallbacks(it)
                    }
                }
            }
        }
    }

    private fun goToNextActivity(context: Context) {
        // Logged-in users go straight to MainActivity with an extra that marks the yellow key as
        // the source. NEW_TASK is required when starting an activity from a non-activity context.
        val intent = if (Utils.isFullyLoggedIn()) {
            Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("SONIM_YELLOW_KEY_BROADCAST_SWITCH", true)
            }
        } else context.packageManager.getLaunchIntentForPackage(context.packageName)
        context.startActivity(intent)
    }
}
