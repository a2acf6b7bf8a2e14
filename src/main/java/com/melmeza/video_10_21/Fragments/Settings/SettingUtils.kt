/*
 * Builds the text of a non-support email. It is the caller's body, two newlines, then a block with
 * the app version, OS release, device name and current Parse username. The device name comes from
 * the build manufacturer and model.
 */
package com.melmeza.video_10_21.Fragments.Settings

import android.os.Build
import com.parse.ParseUser
import java.util.Locale

@Suppress("HardCodedStringLiteral")
fun createNonSupportEmailBody(body: String = ""): String {
    // With no logged-in user this is null, which the block prints as (undefined).
    val user = ParseUser.getCurrentUser()?.username
    // The body is joined after the indent is trimmed, so its own lines do not change the indent.
    return body + "\n\n" + """
                            =====================
                            App Version: 2.2.3
                            OS Version: ${Build.VERSION.RELEASE}
                            Device: ${getDeviceName()}
                            Username: ${user ?: "(undefined)"}
                        """.trimIndent()
}

private fun getDeviceName(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    // If the model already starts with the manufacturer, only the model is used, so manufacturer
    // "acme" with model "acme X1" gives "Acme X1". With model "X1", the result is "acme X1"
    // capitalised to "Acme X1".
    if (model.startsWith(manufacturer)) {
        return model.replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
        }
    }
    return "$manufacturer $model".replaceFirstChar {
        if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
    }
}
