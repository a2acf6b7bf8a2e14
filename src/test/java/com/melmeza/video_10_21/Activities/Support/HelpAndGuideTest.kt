/*
 * Robolectric tests for the help pager and the guide web screen. The help tests find the
 * get-started button on the pager's first child, click it, and expect the activity to finish, once
 * on a fresh start and once after recreation. The guide test starts GuideActivity with a VIEW
 * intent carrying an address. It checks that the WebView last loaded exactly that address and that
 * both history buttons begin disabled.
 */
package com.melmeza.video_10_21.Activities.Support

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import androidx.viewpager.widget.ViewPager
import com.melmeza.video_10_21.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpAndGuideTest {

    /**
     * Queued main-looper work is run before the pager's first child is read, so the page views the
     * pager adds are present when getChildAt(0) is called.
     */
    private fun HelpActivity.getStarted(): View {
        shadowOf(Looper.getMainLooper()).idle()
        val pager = findViewById<ViewPager>(R.id.help_pager_view)!!
        return pager.getChildAt(0).findViewById<View>(R.id.help_get_started_button)!!
    }

    @Test
    fun helpPagerHasFourPagesAndGetStartedCloses() {
        val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        assertEquals(4, activity.findViewById<ViewPager>(R.id.help_pager_view)!!.adapter!!.count)
        activity.getStarted().performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun getStartedStillClosesAfterTheActivityIsRecreated() {
        val controller = Robolectric.buildActivity(HelpActivity::class.java).setup()
        // recreate destroys and rebuilds the activity, and controller.get() then returns the new
        // instance, so the click is made on the rebuilt screen's button.
        controller.recreate()
        val activity = controller.get()
        activity.getStarted().performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun guideLoadsItsAddressAndStartsWithNoHistoryToMoveThrough() {
        val address = "https://guide.example.com/start"
        val activity = Robolectric.buildActivity(GuideActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(address))).setup().get()
        assertEquals(address, shadowOf(activity.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl)
        // With a single page loaded and no navigation, neither back nor forward has anywhere to
        // go, so both must start disabled.
        assertFalse(activity.findViewById<ImageButton>(R.id.web_back_button)!!.isEnabled)
        assertFalse(activity.findViewById<ImageButton>(R.id.web_forward_button)!!.isEnabled)
    }
}
