/*
 * Shows the current user's e-mail and a button that marks the profile as updated and closes the
 * screen.
 */
package com.melmeza.video_10_21.Activities.Settings

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.melmeza.video_10_21.R
import com.parse.ParseUser

/**
 * The signed-in user's profile. Confirming it sets the user's updated_profile flag, which clears
 * the to-do mark in settings.
 */
class ProfileActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when no one is signed in; then the e-mail is blank and the button only closes.
        val user = ParseUser.getCurrentUser()
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(this@ProfileActivity).apply { text = user?.email })
            addView(Button(this@ProfileActivity).apply {
                setText(R.string.profile_save)
                setOnClickListener {
                    user?.run {
                        put(UPDATED_PROFILE, true)
                        // The save runs in the background and its result is not checked; finish
                        // runs without waiting for it.
                        saveInBackground()
                    }
                    finish()
                }
            })
        })
    }

    private companion object {
        /**
         * The field name written on the user object.
         */
        const val UPDATED_PROFILE = "updated_profile"
    }
}
