/*
 * Shows a fixed list of SettingsItem rows in a RecyclerView. Each holder gets the same click
 * listener through LocalRecordingSettingsViewHolder.create and is filled by bind. Taps come back
 * to the listener as the row's view and its position.
 */
package com.melmeza.video_10_21.Fragments.Settings.LocalRecording

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class LocalRecordingSettingsAdapter(
        private val settingItems: List<SettingsItem>,
        private val adapterClickListener: AdapterClickListener
        ): RecyclerView.Adapter<LocalRecordingSettingsViewHolder>() {

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): LocalRecordingSettingsViewHolder {
        return LocalRecordingSettingsViewHolder.create(parent, adapterClickListener)
    }

    override fun onBindViewHolder(holder: LocalRecordingSettingsViewHolder, position: Int) {
        holder.bind(settingItems[position])
    }

    override fun getItemCount(): Int = settingItems.size

    /**
     * The position is an index into the settingItems list the adapter was given.
     */
    interface AdapterClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
