package com.melmeza.video_10_21.Utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Callable as activity.hideStatusBars() and as hideStatusBars(activity).
 */
val hideStatusBars: Activity.() -> Unit = {
    WindowInsetsControllerCompat(window, window.decorView).hide(WindowInsetsCompat.Type.statusBars())
}

/**
 * Callable as activity.showStatusBars() and as showStatusBars(activity).
 */
val showStatusBars: Activity.() -> Unit = {
    WindowInsetsControllerCompat(window, window.decorView).show(WindowInsetsCompat.Type.statusBars())
}

fun toastLong(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

/**
 * Applies a stored theme value of R.array.theme_values: "light", "dark", and anything else (such
 * as "default" or the empty value of a fresh install) follows the system. Callable as
 * context.applyTheme(value) and as applyTheme(context, value).
 */
val applyTheme: Context.(String) -> Unit = { theme ->
    AppCompatDelegate.setDefaultNightMode(
        when (theme) {
            "light" -> AppCompatDelegate.MODE_NIGHT_NO
            "dark" -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
    )
}

/** The version name with the version code, e.g. "2.4.1 (241)". */
fun getDisplayVersion(context: Context): String {
    val info = context.packageManager.getPackageInfo(context.packageName, 0)
    return "${info.versionName} (${PackageInfoCompat.getLongVersionCode(info)})"
}

/** Darkens the web page while the app shows its night theme, where the WebView can do that. */
@Suppress("DEPRECATION")
fun toggleDarkModeIfSupported(webView: WebView) {
    val night = (webView.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
        Configuration.UI_MODE_NIGHT_YES
    if (!night) return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        webView.settings.isAlgorithmicDarkeningAllowed = true
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        webView.settings.forceDark = WebSettings.FORCE_DARK_ON
    }
}
