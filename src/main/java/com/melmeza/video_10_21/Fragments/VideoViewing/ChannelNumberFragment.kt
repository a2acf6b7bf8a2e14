/*
 * A non-cancelable dialog that reads the channel and an optional passphrase and sends them, with
 * the current Parse user's session, to ListenViewModel.tuneIn. It then reacts to the shared uiData
 * flow: spinner, error text, and then either the passphrase field or dismissal.
 */
package com.melmeza.video_10_21.Fragments.VideoViewing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.melmeza.video_10_21.databinding.FragmentChannelNumberBinding
import com.parse.ParseUser
import kotlinx.coroutines.launch

/**
 * Asks for the channel to tune in to, and its passphrase when the channel has one. It shares the
 * listen screen's view model, which makes the request and says what comes next.
 */
class ChannelNumberFragment : DialogFragment() {

    /**
     * Scoped to the parent fragment, so this is the listen screen's own instance;
     * requireParentFragment throws when the dialog is shown without a parent fragment.
     */
    private val listenViewModel: ListenViewModel by lazy {
        ViewModelProvider(requireParentFragment()).get(ListenViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentChannelNumberBinding.inflate(inflater, container, false)
        // Back and outside taps don't close it, so leaving goes through the cancel button, which
        // also posts the result.
        isCancelable = false
        // Dots are removed; for example, 12.34 fills in as 1234.
        binding.numberEditText.setText(listenViewModel.uiData.value.channelNumber?.replace(".", ""))
        binding.tuneInButton.setOnClickListener {
            // With no signed-in user the tap does nothing.
            val user = ParseUser.getCurrentUser() ?: return@setOnClickListener
            // The passphrase is sent only once its field is visible; otherwise it is null.
            val password = binding.passwordEditText.text.toString().takeIf { binding.passwordEditText.visibility == View.VISIBLE }
            listenViewModel.tuneIn(user.sessionToken, user.objectId, binding.numberEditText.text.toString(), password)
        }
        binding.cancelButton.setOnClickListener {
            dismiss()
            listenViewModel.setResult()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                listenViewModel.uiData.collect { uiData ->
                    binding.progressBar.visibility = if (uiData.isLoading) View.VISIBLE else View.GONE
                    binding.tuneInButton.isEnabled = !uiData.isLoading
                    binding.errorTextView.visibility = if (uiData.errorStringRes != null) View.VISIBLE else View.GONE
                    uiData.errorStringRes?.let { binding.errorTextView.setText(it) }
                    when (uiData.channelUiEvent) {
                        // Marked handled right away so that the event isn't acted on again when
                        // collection restarts or uiData emits again.
                        ChannelUiEvent.PasswordRequired -> {
                            binding.passwordTextView.visibility = View.VISIBLE
                            binding.passwordEditText.visibility = View.VISIBLE
                            listenViewModel.channelUiEventHandled()
                        }
                        ChannelUiEvent.TuneIn -> {
                            listenViewModel.channelUiEventHandled()
                            // Cleared before dismissing, while this dialog is still collecting.
                            dismiss()
                        }
                        null -> Unit
                    }
                }
            }
        }
        return binding.root
    }
}
