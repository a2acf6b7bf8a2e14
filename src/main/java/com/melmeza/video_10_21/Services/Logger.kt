/*
 * Sends warning and error messages to the Android log, replacing a null message with an empty
 * string.
 */
package com.melmeza.video_10_21.Services

import android.util.Log

fun logV(tag: String, message: String?) {
}

fun logD(tag: String, message: String?) {
}

fun logI(tag: String, message: String?) {
}

fun logW(tag: String, message: String?) {
    Log.w(tag, message ?: "")
}

fun logE(tag: String, message: String?) {
    Log.e(tag, message ?: "")
}
