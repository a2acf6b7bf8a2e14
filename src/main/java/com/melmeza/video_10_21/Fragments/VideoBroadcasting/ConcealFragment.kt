/*
 * Shows a cover screen with a live clock over the broadcast, driven by a self-rescheduling
 * runnable on the main looper that redraws the time and date. A long press dims the cover to peek,
 * and lifting the finger restores it. Three taps on the reveal buttons notify the delegate and
 * clear the tooltip flag in a view model shared with the parent fragment. That flag's emissions
 * decide whether tooltips appear and re-install every listener.
 */
package com.melmeza.video_10_21.Fragments.VideoBroadcasting

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import com.melmeza.video_10_21.Models.VideoBroadcasting.ConcealModeDelegate
import com.melmeza.video_10_21.databinding.FragmentConcealBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.direct
import org.kodein.di.instance

class ConcealFragment : Fragment(), DIAware, View.OnTouchListener{

    private var delegate: ConcealModeDelegate? = null
    /**
     * Counts reveal taps and is never reset here; once it is nonzero, onResume no longer restarts
     * the clock.
     */
    private var revealButtonTapCount = 0
    private lateinit var binding: FragmentConcealBinding
    private lateinit var revealButtons: ArrayList<Button>
    private lateinit var revealTooltips: ArrayList<TextView>
    private lateinit var timerRunnable: Runnable
    private val timerHandler = Handler(Looper.getMainLooper())
    // shared with the parent fragment, created through the DI container
    private val transmitViewModel: TransmitViewModel by createViewModelLazy(
        TransmitViewModel::class,
        { requireParentFragment().viewModelStore },
        factoryProducer = { object : ViewModelProvider.Factory{
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Returns the container's instance whatever class is asked for; since the store is
                // the parent's, parent and child share one model.
                return direct.instance<TransmitViewModel>() as T
            }
        }}
    )
    override val di: DI by closestDI()

    fun setDelegate(delegate: ConcealModeDelegate?) {
        this.delegate = delegate
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentConcealBinding.inflate(inflater, container, false)
        revealTooltips = arrayListOf(binding.tooltipReveal1of3, binding.tooltipReveal2of3, binding.tooltipReveal3of3)
        revealButtons = arrayListOf(binding.revealButton, binding.revealButton1, binding.revealButton2)
        // set the runnable for updating the date and time
        timerRunnable = getTimerRunnable()
        // Each emission re-installs the listeners so they capture the newest flag; true also shows
        // the peek tooltip and the first reveal tooltip.
        transmitViewModel.shouldShowConcealTooltip.asLiveData(lifecycleScope.coroutineContext).observe(viewLifecycleOwner){
            if(it){
                binding.tooltipPeek.visibility = View.VISIBLE
                binding.tooltipReveal1of3.visibility = View.VISIBLE
            }
            setListeners(shouldShow = it)
        }
        // Starts the clock at once, drawing the time and date before the first frame.
        timerHandler.postDelayed(timerRunnable, 0)
        binding.root.bringToFront()
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        timerHandler.removeCallbacks(timerRunnable)
    }

    override fun onResume() {
        super.onResume()
        // Starts the clock again after a pause, unless a reveal tap stopped it; the one posted by
        // onCreateView is replaced, so a single clock runs.
        timerHandler.removeCallbacks(timerRunnable)
        if (revealButtonTapCount == 0) timerHandler.post(timerRunnable)
    }

    private fun setListeners(shouldShow: Boolean): ConcealFragment {
        for (button in revealButtons) {
            button.setOnClickListener(onRevealButtonListener(shouldShow = shouldShow))
        }
        binding.concealView.setOnLongClickListener(onPeek())
        return this
    }

    private fun onPeek(): View.OnLongClickListener {
        return View.OnLongClickListener {
            binding.concealView.alpha = 0.8f
            // The touch listener is attached only while peeking, so releasing the long press is
            // what restores full opacity.
            binding.concealView.setOnTouchListener(this)
            true
        }
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Only a release restores the cover; other motion events are consumed without effect,
        // since onTouch always returns true.
        if (motionEvent.action == MotionEvent.ACTION_UP){
            binding.concealView.alpha = 1.0f
            binding.concealView.setOnTouchListener(null)
        }
        return true
    }

    private fun onRevealButtonListener(shouldShow: Boolean): View.OnClickListener {
        return View.OnClickListener {
            // The first tap stops the clock, and onResume will not restart it.
            timerHandler.removeCallbacks(timerRunnable)
            revealButtonTapCount++
            val newIndex = 3 - revealButtonTapCount
            if(shouldShow) {
                showRevealButtonAtIndex(newIndex)
                showRevealTooltipAtIndex(revealButtonTapCount)
            }
            // Every tap from the third onward calls exit again, because the count keeps rising.
            if (revealButtonTapCount >= 3){
                exitConcealMode()
            }
        }
    }

    private fun exitConcealMode(){
        delegate?.didExitConcealMode()
        transmitViewModel.updateShouldShowToolReveal(false)
    }

    private fun getTimerRunnable(): Runnable {
        return object : Runnable {
            override fun run() {
                val calendar = Calendar.getInstance(Locale.getDefault())
                val timeFormat = SimpleDateFormat("h:mm", Locale.getDefault())
                val dateFormat = SimpleDateFormat("EEEE, MMM d", Locale.getDefault())
                binding.timeTextview.text = timeFormat.format(calendar.time)
                binding.dateTextview.text = dateFormat.format(calendar.time)
                // Reschedules itself every 500 ms, so a new minute appears within half a second.
                timerHandler.postDelayed(this, 500)
            }
        }
    }

    private fun showRevealTooltipAtIndex(index: Int): TextView? {
        for ((i, tooltip) in revealTooltips.withIndex()){
            // Every tooltip except the one at index is hidden, and an index outside 0..2 hides
            // them all and returns null.
            tooltip.visibility = if (i == index) View.VISIBLE else View.INVISIBLE
        }
        if (index in 0..2){
            return revealTooltips[index]
        }else{
            return null
        }
    }

    private fun showRevealButtonAtIndex(index: Int): Button? {
        for ((i, button) in revealButtons.withIndex()){
            // Works the same way for the buttons, so at most one reveal button is visible at a
            // time.
            button.visibility = if (i == index) View.VISIBLE else View.INVISIBLE
        }
        if (index in 0..2){
            return revealButtons[index]
        }else{
            return null
        }
    }
}
