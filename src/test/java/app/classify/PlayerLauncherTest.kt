/*
 * Robolectric tests of how playStream picks a player. A bare Activity launches each stream, and
 * the class name of the next started activity shows which player was chosen. The first test shows
 * that the defaults follow StreamUtils.tvMode, giving IJK for live on TV and VLC for VOD off TV,
 * and that vod_player "exoplayer" switches to PlayerActivity. The second sets live_player to
 * mxplayer, which no Robolectric package manager lists by default. It expects a toast naming MX
 * Player and a fallback to PlayerActivity.
 */
package app.classify

import android.app.Activity
import com.quanenor.app.R
import com.quanenor.app.presentation.player.IJKPlayerActivity
import com.quanenor.app.presentation.player.PlayerActivity
import com.quanenor.app.presentation.player.VLCPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import utils.StreamUtils

@RunWith(RobolectricTestRunner::class)
class PlayerLauncherTest {
    /**
     * Built lazily on first use; JUnit creates a new test instance per test, so each test gets its
     * own activity.
     */
    private val app by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * nextStartedActivity takes the oldest launched intent off the queue, so each call reports the
     * next launch, or null when nothing was started.
     */
    private fun played(): String? = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun defaultPlayerFollowsTheTvFlagAndPrefs() {
        // tvMode is process-wide, so the test sets it explicitly before each launch.
        StreamUtils.tvMode = true
        app.playStream("http://localhost/live.ts", "Live", "c1", isLive = true)
        assertEquals(IJKPlayerActivity::class.java.name, played())
        StreamUtils.tvMode = false
        app.playStream("http://localhost/film.mp4", "Film", isLive = false)
        assertEquals(VLCPlayerActivity::class.java.name, played())
        // commit writes synchronously, so the next playStream call already sees the preference.
        app.getSharedPreferences("shine_player_prefs", 0).edit().putString("vod_player", "exoplayer").commit()
        app.playStream("http://localhost/film.mp4", "Film", isLive = false)
        assertEquals(PlayerActivity::class.java.name, played())
    }

    @Test
    fun missingOutsidePlayerFallsBackToTheBuiltInOne() {
        app.getSharedPreferences("shine_player_prefs", 0).edit().putString("live_player", "mxplayer").commit()
        app.playStream("http://localhost/live.ts", "Live", "c1", isLive = true)
        // The toast text is checked against the formatted resource string, with MX Player as the
        // argument.
        assertEquals(app.getString(R.string.player_not_installed, "MX Player"), ShadowToast.getTextOfLatestToast())
        assertEquals(PlayerActivity::class.java.name, played())
    }
}
