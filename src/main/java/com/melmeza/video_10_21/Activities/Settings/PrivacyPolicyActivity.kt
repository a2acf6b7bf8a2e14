/*
 * Shows one block of policy text in a view built in code, with no layout file.
 */
package com.melmeza.video_10_21.Activities.Settings

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.melmeza.video_10_21.R

/** Shows the privacy policy; Back returns to settings. */
class PrivacyPolicyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 16 dp in pixels: at density 2.0 that is 32 pixels of padding on each side.
        val padding = (16 * resources.displayMetrics.density).toInt()
        // The ScrollView lets text longer than the screen scroll.
        setContentView(ScrollView(this).apply {
            addView(TextView(this@PrivacyPolicyActivity).apply {
                setPadding(padding, padding, padding, padding)
                setText(R.string.privacy_policy_text)
            })
        })
    }
}
