package com.melmeza.video_10_21.Data

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences

val migrations: (Context) -> List<DataMigration<Preferences>> = {
    listOf(
        SharedPreferencesMigration(
            {
                // Shared preferences name is the activity class name relative to the package name
                val pkg = it.packageName
                val className = "com.melmeza.video_10_21.Activities.VideoBroadcasting.TransmitActivity"
                // With package "com.melmeza.video_10_21" the name is
                // "Activities.VideoBroadcasting.TransmitActivity". The '.' check rejects prefixes
                // like "com.melmeza.video_10_21x", which keep the full name.
                val name = if (className.startsWith(pkg) && className.length > pkg.length && className[pkg.length] == '.')
                    className.substring(pkg.length + 1)
                else
                    className
                it.getSharedPreferences(
                    name, Context.MODE_PRIVATE
                )
            }
        ), SharedPreferencesMigration(it, "SONIM_PREFERENCES"),
        SharedPreferencesMigration(it, "audio_prefs"),
        SharedPreferencesMigration(it, "UnformattedChannelNumber")
    )
}
