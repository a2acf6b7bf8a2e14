/*
 * A preference whose row shows a progress bar while a loading flag is set. The flag is first read
 * from the isLoading XML attribute in init and can be changed later through setIsLoading. It is
 * applied to the view with id progress_bar each time the row is bound.
 */
package com.melmeza.video_10_21.Fragments.Settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.melmeza.video_10_21.R

class PreferenceWithProgressBar(context: Context, attributes: AttributeSet) : Preference(
    context,
    attributes
) {
    private var isLoading = false
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val progressBar = holder.itemView.findViewById<ProgressBar>(R.id.progress_bar)
        // The row layout must contain progress_bar, since the non-null assertion throws during
        // binding if the lookup returns null.
        progressBar!!.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    fun setIsLoading(isLoading: Boolean) {
        this.isLoading = isLoading
        // The rebind makes the new loading state show at once.
        notifyChanged()
    }

    init {
        val a = context.theme.obtainStyledAttributes(
            attributes,
            R.styleable.PreferenceWithProgressBar,
            0, 0
        )
        try {
            // If the attribute is missing, the bar starts hidden.
            isLoading = a.getBoolean(R.styleable.PreferenceWithProgressBar_isLoading, false)
        } finally {
            // Recycling in finally returns the typed array even if reading the attribute throws.
            a.recycle()
        }
    }
}
