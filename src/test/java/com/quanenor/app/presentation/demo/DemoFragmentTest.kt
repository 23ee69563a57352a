/*
 * Shows DemoFragment inside MainActivity in TV mode and checks that its grid holds the sample
 * streams and that clicking one starts PlayerActivity with that stream's URL and title. The test
 * first waits for the refused licence to open activation, so the start-up flow has settled before
 * the fragment replaces the container.
 */
package com.quanenor.app.presentation.demo

import android.content.Context
import androidx.leanback.widget.ArrayObjectAdapter
import org.robolectric.RuntimeEnvironment
import com.quanenor.app.MainActivity
import com.quanenor.app.R
import com.quanenor.app.core.license.LicenceServerRule
import com.quanenor.app.presentation.player.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DemoFragmentTest {
    @get:Rule
    val licence = LicenceServerRule()

    @Test
    fun gridShowsTheSampleStreamsAndPlaysTheClickedOne() {
        RuntimeEnvironment.getApplication().getSharedPreferences("shine_player_prefs", 0)
            .edit().putString("display_mode", "tv").commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The refused licence makes MainActivity start activation; waiting for it lets the
        // start-up flow finish first.
        licence.waitFor { shadowOf(activity).nextStartedActivityForResult != null }
        val demo = DemoFragment()
        // commitNow attaches the fragment synchronously, so its adapter is ready to read.
        activity.supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, demo).commitNow()

        val adapter = demo.adapter as ArrayObjectAdapter
        assertEquals(8, adapter.size())
        // The entry at position 6 is expected to be the HLS sample.
        val hls = adapter.get(6) as DemoStream
        assertEquals("HLS", hls.category)
        // Calls the click listener directly; the test passes null for the viewholder, row and row
        // view.
        demo.onItemViewClickedListener.onItemClicked(null, hls, null, null)

        // The click must start PlayerActivity with the stream's URL and title as extras.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component?.className)
        assertEquals(hls.url, started.getStringExtra("stream_url"))
        assertEquals(hls.title, started.getStringExtra("stream_title"))
    }
}
