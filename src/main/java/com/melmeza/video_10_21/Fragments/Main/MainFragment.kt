package com.melmeza.video_10_21.Fragments.Main

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.melmeza.video_10_21.Activities.Main.MainActivity
import com.melmeza.video_10_21.Fragments.Settings.SettingsFragment
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.TransmitFragment
import com.melmeza.video_10_21.Fragments.VideoViewing.ListenFragment
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.databinding.FragmentMainBinding

/**
 * The main screen: go live, tune in and the menu. The transmit, listen and settings screens are
 * added on top of it in MainActivity's container, each under its MainActivity stack name, so this
 * screen stays started and takes their results.
 */
class MainFragment : Fragment() {

    private var binding: FragmentMainBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentMainBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.run {
            transmitButton.setOnClickListener { goLive(bundleOf()) }
            listenButton.setOnClickListener { tuneIn(bundleOf()) }
            menuButton.setOnClickListener { showSettings() }
        }
        // A finished screen is popped; its result may ask for the other screen at once.
        parentFragmentManager.setFragmentResultListener(TransmitFragment.TRANSMIT_FRAGMENT_REQUEST_KEY, viewLifecycleOwner) { _, result ->
            closeScreen(MainActivity.TRANSMIT_FRAGMENT_STACK_NAME, result, TransmitFragment.TRANSMIT_FRAGMENT_EXTRA_RESULT)
        }
        parentFragmentManager.setFragmentResultListener(ListenFragment.LISTEN_FRAGMENT_REQUEST_KEY, viewLifecycleOwner) { _, result ->
            closeScreen(MainActivity.LISTEN_FRAGMENT_STACK_NAME, result, ListenFragment.LISTEN_FRAGMENT_EXTRA_RESULT)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    fun hideLoader() {
        binding?.indeterminateProgress?.visibility = View.GONE
    }

    fun goLive(arguments: Bundle) =
        show(TransmitFragment::class.java, arguments, TransmitFragment.TRANSMIT_FRAGMENT_TAG, MainActivity.TRANSMIT_FRAGMENT_STACK_NAME)

    fun tuneIn(arguments: Bundle) =
        show(ListenFragment::class.java, arguments, ListenFragment.LISTEN_FRAGMENT_TAG, MainActivity.LISTEN_FRAGMENT_STACK_NAME)

    private fun showSettings() =
        show(SettingsFragment::class.java, bundleOf(), "settings", MainActivity.SETTINGS_FRAGMENT_STACK_NAME)

    private fun show(screen: Class<out Fragment>, arguments: Bundle, tag: String, stackName: String) {
        binding?.indeterminateProgress?.visibility = View.VISIBLE
        parentFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .add(R.id.fragment_main, screen, arguments, tag)
            .addToBackStack(stackName)
            .commit()
    }

    private fun closeScreen(stackName: String, result: Bundle, resultKey: String) {
        hideLoader()
        parentFragmentManager.popBackStack(stackName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        if (result.getInt(resultKey) != Activity.RESULT_OK) return
        when (result.getString(SettingsFragment.SETTINGS_INTENT_ACTION_EXTRA_KEY)) {
            SettingsFragment.SETTINGS_INTENT_ACTION_EXTRA_GO_LIVE -> goLive(bundleOf())
            SettingsFragment.SETTINGS_INTENT_ACTION_EXTRA_TUNE_IN -> tuneIn(bundleOf())
        }
    }
}
