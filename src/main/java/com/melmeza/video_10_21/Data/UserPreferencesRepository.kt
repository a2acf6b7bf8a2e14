package com.melmeza.video_10_21.Data

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/**
 * A read IOException yields empty preferences so readers fall back to defaults. Other errors are
 * rethrown.
 */
val catchCollector: suspend (FlowCollector<Preferences>, Throwable) -> Unit =
    { it, throwable ->
        if (throwable is IOException) {
            it.emit(emptyPreferences())
        } else
            throw throwable
    }
