/*
 * Inflates one settings row and shows a SettingsItem's title and description in it. Taps anywhere
 * on the row go to the adapter's click listener. The listener is told the row's position when the
 * tap happens, not when the row was bound.
 */
package com.melmeza.video_10_21.Fragments.Settings.LocalRecording

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melmeza.video_10_21.databinding.FragmentLocalRecordingSettingsListItemBinding

class LocalRecordingSettingsViewHolder(
    private val binding: FragmentLocalRecordingSettingsListItemBinding,
    private val adapterClickListener: LocalRecordingSettingsAdapter.AdapterClickListener
) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

    init {

        // The listener is set once per holder rather than in bind, so a recycled holder never adds
        // a second listener.
        binding.root.setOnClickListener(this)
    }

    fun bind(settingItem: SettingsItem) {
        binding.title.setText(settingItem.title)
        binding.description.setText(settingItem.description)
    }

    override fun onClick(v: View) {
        // bindingAdapterPosition is read at click time and can be RecyclerView.NO_POSITION if the
        // row is being removed. It is passed on unchanged.
        adapterClickListener.onItemClick(v, bindingAdapterPosition)
    }

    companion object {

        fun create(parent: ViewGroup, adapterClickListener: LocalRecordingSettingsAdapter.AdapterClickListener): LocalRecordingSettingsViewHolder {
            // attachToParent is false because RecyclerView attaches the row itself. Passing parent
            // still lets the root's layout params be resolved.
            val binding = FragmentLocalRecordingSettingsListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return LocalRecordingSettingsViewHolder(binding, adapterClickListener)
        }
    }

}
