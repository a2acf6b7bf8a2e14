package com.melmeza.video_10_21.Fragments.Settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.melmeza.video_10_21.R

class PreferenceWithEndView(context: Context, attributes: AttributeSet) : Preference(
    context,
    attributes
) {
    private var itemView: View? = null
    private var toDoMarkVisible = true
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        itemView = holder.itemView
        val endMark: View? = itemView?.findViewById(R.id.todoMark)
        endMark?.visibility = if (toDoMarkVisible) View.VISIBLE else View.GONE
    }

    /**
     * Stores the flag and asks for a rebind, so the mark changes at once.
     */
    fun setToDoMarkVisibility(visible: Boolean) {
        toDoMarkVisible = visible
        notifyChanged()
    }
}
