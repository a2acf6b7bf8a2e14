/*
 * Wires a paging adapter to the view model's flow of recording pages and maps the adapter's
 * refresh state to a spinner or a message. The toolbar menu is forwarded to the view model.
 */
package com.melmeza.video_10_21.Fragments.Settings.LocalRecording

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.databinding.FragmentLocalRecordingListBinding
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.android.x.viewmodel.viewModel

/**
 * The user's HD recordings from Room, page by page, with their upload state. The toolbar clears
 * the uploaded ones and sends the support logs.
 */
class LocalRecordingListFragment : Fragment(), DIAware {

    override val di: DI by closestDI()

    /**
     * Resolved through Kodein from di, so its binding decides how it is built.
     */
    private val viewModel: LocalRecordingPagingViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentLocalRecordingListBinding.inflate(inflater, container, false)
        val adapter = LocalRecordingListAdapter()
        binding.listLocalRecordings.layoutManager = LinearLayoutManager(requireContext())
        binding.listLocalRecordings.adapter = adapter
        with(binding.toolbar.root) {
            setTitle(R.string.local_recordings_table)
            setNavigationIcon(R.drawable.ic_action_back)
            setNavigationOnClickListener { parentFragmentManager.popBackStack() }
            // Returning true marks the click as handled.
            menu.add(R.string.local_recordings_clear_uploaded).setOnMenuItemClickListener {
                viewModel.clearAllUploaded()
                true
            }
            menu.add(R.string.local_recordings_send_logs).setOnMenuItemClickListener {
                viewModel.sendSupportLogs()
                true
            }
        }
        // Runs on every load-state change. Example: refresh finishes with no items, so the spinner
        // hides and the message shows the empty text. On an error it shows the exception's
        // message, or the empty text when that message is null.
        adapter.addLoadStateListener { states ->
            val refresh = states.refresh
            binding.progressBarLocalRecordingsList.visibility = if (refresh is LoadState.Loading) View.VISIBLE else View.GONE
            binding.textErrorMessage.visibility =
                if (refresh is LoadState.Error || (refresh is LoadState.NotLoading && adapter.itemCount == 0)) View.VISIBLE else View.GONE
            binding.textErrorMessage.text = (refresh as? LoadState.Error)?.error?.message ?: getString(R.string.local_recordings_empty)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view falls below STARTED and starts again from the flow on
            // return, so no page is submitted while the screen is hidden.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.localRecordingPagingFlow.collect { adapter.submitData(it) }
            }
        }
        return binding.root
    }
}
