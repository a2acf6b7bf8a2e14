/*
 * Opens the transmit, listen and settings screens as added transactions over the activity content,
 * and closes them when they post a fragment result. Each screen has a name on the back stack, so
 * closing it pops exactly that screen and anything above it. A loader covers the wait from opening
 * a screen until its result arrives. An OK result can carry an action that opens the next screen
 * straight away.
 */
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
import com.melmeza.video_10_21.databinding.FragmentMainBinding

/**
 * The main screen: go live, tune in and the menu. The transmit, listen and settings screens are
 * added on top of it in the activity's content, each under its MainActivity stack name, so this
 * screen stays started and takes their results, and stays the fragment of MainActivity's container.
 */
class MainFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no view after its
     * view is gone; every use goes through ?. for that reason.
     */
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
        // Both listeners follow the view's lifecycle, so they are removed with the view and
        // registered again when it is recreated.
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

    /**
     * Settings closes without a result to this screen (back, its arrow), so it shows no loader. Its
     * "Main screen" row is taken here until the transmit or listen screen takes that key over.
     */
    private fun showSettings() {
        // Registered each time settings opens; setting a listener again for the same key replaces
        // the earlier one, so only the newest is kept.
        parentFragmentManager.setFragmentResultListener(SettingsFragment.SETTINGS_INTENT_ACTION_EXTRA_MAIN_SCREEN, viewLifecycleOwner) { _, _ ->
            parentFragmentManager.popBackStack(MainActivity.SETTINGS_FRAGMENT_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        show(SettingsFragment::class.java, bundleOf(), "settings", MainActivity.SETTINGS_FRAGMENT_STACK_NAME, loader = false)
    }

    /**
     * Using add rather than replace leaves this fragment in place beneath the new screen; the
     * loader is hidden again only by closeScreen or hideLoader.
     */
    private fun show(screen: Class<out Fragment>, arguments: Bundle, tag: String, stackName: String, loader: Boolean = true) {
        if (loader) binding?.indeterminateProgress?.visibility = View.VISIBLE
        parentFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .add(android.R.id.content, screen, arguments, tag)
            .addToBackStack(stackName)
            .commit()
    }

    private fun closeScreen(stackName: String, result: Bundle, resultKey: String) {
        hideLoader()
        // POP_BACK_STACK_INCLUSIVE removes the named entry itself as well as what sits above it;
        // the pop is queued, and any screen opened below is queued after it.
        parentFragmentManager.popBackStack(stackName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // getInt gives 0 when the key is absent, which is RESULT_CANCELED rather than RESULT_OK
        // (-1), so a result without the code opens nothing.
        if (result.getInt(resultKey) != Activity.RESULT_OK) return
        // Example: the listen screen posts RESULT_OK with the go-live action; it is popped and the
        // transmit screen opens with the loader shown. A missing or other action stops here.
        when (result.getString(SettingsFragment.SETTINGS_INTENT_ACTION_EXTRA_KEY)) {
            SettingsFragment.SETTINGS_INTENT_ACTION_EXTRA_GO_LIVE -> goLive(bundleOf())
            SettingsFragment.SETTINGS_INTENT_ACTION_EXTRA_TUNE_IN -> tuneIn(bundleOf())
        }
    }
}
