/*
 * Shows four settings rows from a fixed list and keeps their descriptions in step with the view
 * model's LiveData. A tap on a row opens a choice dialog, and the picked index goes back to the
 * view model. The recordings row instead swaps the list screen into this fragment's container.
 */
package com.melmeza.video_10_21.Fragments.Settings.LocalRecording

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.melmeza.video_10_21.Data.ConnectionStatus
import com.melmeza.video_10_21.Data.LocalRecordingCaptureType
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.databinding.FragmentLocalRecordingSettingsBinding
import com.twilio.video.VideoDimensions
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.android.x.viewmodel.viewModel

/**
 * HD recording settings: the recordings list, the resolution, when to record and which connection
 * uploads may use. Each choice is stored through LocalRecordingSettingsViewModel.
 */
class LocalRecordingSettingsFragment : Fragment(), DIAware, LocalRecordingSettingsAdapter.AdapterClickListener {

    override val di: DI by closestDI()

    private val viewModel: LocalRecordingSettingsViewModel by viewModel()

    /**
     * Set in onCreateView; reading it before then throws.
     */
    private lateinit var binding: FragmentLocalRecordingSettingsBinding

    /**
     * Lazy because getString needs the fragment to be attached; each item is created once, and
     * later only its description changes.
     */
    private val recordings by lazy { SettingsItem.LocalRecordingsTable(getString(R.string.local_recordings_table)) }
    private val resolution by lazy { SettingsItem.VideoResolutionSetting(getString(R.string.local_recording_resolution)) }
    private val captureType by lazy { SettingsItem.CaptureTypeSetting(getString(R.string.local_recording_capture_type)) }
    private val connectionType by lazy { SettingsItem.ConnectionTypeSetting(getString(R.string.local_recording_connection_type)) }
    /**
     * This order is the row order: onItemClick and the observers convert between positions and
     * items by index in this list.
     */
    private val items by lazy { listOf(recordings, resolution, captureType, connectionType) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentLocalRecordingSettingsBinding.inflate(inflater, container, false)
        binding.toolbar.root.setTitle(R.string.local_recording_title)
        binding.toolbar.root.setNavigationIcon(R.drawable.ic_action_back)
        binding.toolbar.root.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        binding.localRecordingSettingsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        val adapter = LocalRecordingSettingsAdapter(items, this)
        binding.localRecordingSettingsRecyclerView.adapter = adapter

        // Each observer writes the new text into its item and rebinds only that row; for example,
        // the middle resolution shows 1280 × 720.
        viewModel.videoFormatPreference.observe(viewLifecycleOwner) {
            resolution.description = it.dimensions.label()
            adapter.notifyItemChanged(items.indexOf(resolution))
        }
        viewModel.localRecordingCaptureType.observe(viewLifecycleOwner) {
            // Enum names are shown as they are, with no translation.
            captureType.description = it.name
            adapter.notifyItemChanged(items.indexOf(captureType))
        }
        viewModel.connectionStatus.observe(viewLifecycleOwner) {
            connectionType.description = it.name
            adapter.notifyItemChanged(items.indexOf(connectionType))
        }
        return binding.root
    }

    override fun onItemClick(view: View, position: Int) {
        // getOrNull turns an out-of-range position into null, which does nothing. The recordings
        // row replaces this fragment in its parent view's container, with an unnamed back-stack
        // entry so that back returns here.
        when (items.getOrNull(position)) {
            is SettingsItem.LocalRecordingsTable -> parentFragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .replace((requireView().parent as ViewGroup).id, LocalRecordingListFragment::class.java, null)
                .addToBackStack(null)
                .commit()
            is SettingsItem.VideoResolutionSetting ->
                choose(resolution.title, RESOLUTIONS.map { it.label() }) { viewModel.updateResolution(RESOLUTIONS[it]) }
            is SettingsItem.CaptureTypeSetting -> LocalRecordingCaptureType.values().let { types ->
                choose(captureType.title, types.map { it.name }) { viewModel.updateLocalRecordingCaptureType(types[it]) }
            }
            is SettingsItem.ConnectionTypeSetting -> ConnectionStatus.values().let { statuses ->
                choose(connectionType.title, statuses.map { it.name }) { viewModel.updateConnectionStatus(statuses[it]) }
            }
            null -> Unit
        }
    }

    /**
     * setItems reports the index of the tapped row and closes the dialog; the caller maps that
     * index back into the same list it labelled, so index 1 of RESOLUTIONS is 1280 × 720.
     */
    private fun choose(title: String, choices: List<String>, onChosen: (Int) -> Unit) {
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setItems(choices.toTypedArray()) { _, which -> onChosen(which) }
            .show()
    }

    /**
     * Builds the label used both in the row and in the dialog.
     */
    private fun VideoDimensions.label() = "$width × $height"

    private companion object {
        /**
         * Dialog order: index 0 is 1920 × 1080, 1 is 1280 × 720 and 2 is 640 × 480.
         */
        val RESOLUTIONS = listOf(VideoDimensions(1920, 1080), VideoDimensions(1280, 720), VideoDimensions(640, 480))
    }
}
