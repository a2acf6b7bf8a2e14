/*
 * Captures Context as a Kodein TypeReference, so it can be resolved by its full type.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import android.content.Context

import org.kodein.type.TypeReference

class ContextType : TypeReference<Context>()
