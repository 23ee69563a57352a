/*
 * Covers ProfileActivity, which lists, adds, edits, activates and deletes playlists in an overlay
 * called dialogContainer. Forms are filled through dialogContainer, clicks go to ids anywhere in
 * the activity, and each step waits on visibility, adapter counts or finishing until the
 * background work has updated the view. Each test starts from an empty database and the local
 * server from xtreamServer. Where a test needs a starting state, it inserts playlists and channels
 * into Room directly before the launch.
 */
package com.quanenor.app.presentation.profile

import android.content.Intent
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.quanenor.app.MainActivity
import com.quanenor.app.R
import com.quanenor.app.data.local.database.ChannelEntity
import com.quanenor.app.data.local.database.PlaylistEntity
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    private val server: MockWebServer = xtreamServer()

    @Before fun setUp() { clearDb(); server.start() }
    @After fun tearDown() = server.shutdown()

    private fun launch() = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()

    private fun ProfileActivity.fill(id: Int, text: String) = dialogContainer.findViewById<EditText>(id).setText(text)
    private fun ProfileActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun openXtreamForm(a: ProfileActivity, password: String) {
        // npbtnToDo opens the add dialog with the Xtream fields.
        a.click(R.id.npbtnToDo)
        a.fill(R.id.et_profile_name_add, "My Xtream")
        // The trailing slash is removed from the server URL before it goes into the form.
        a.fill(R.id.et_url, server.url("/").toString().trimEnd('/'))
        a.fill(R.id.et_username, "user")
        a.fill(R.id.et_password, password)
        a.click(R.id.btn_save)
    }

    @Test fun listShowsEmptyTextThenProfilesWithIdKeyLabels() {
        val a = launch()
        waitUntil { a.emptyText.visibility == View.VISIBLE }
        // The labels are built from the first 8 and the first 6 characters of Build.SERIAL.
        assertEquals("ID: " + Build.SERIAL.take(8), a.findViewById<TextView>(R.id.txtAndroidId).text.toString())
        assertEquals("Key: " + Build.SERIAL.take(6), a.findViewById<TextView>(R.id.txtKey).text.toString())
        runBlocking { db().playlistDao().insert(PlaylistEntity(name = "Home", url = "http://h/list.m3u", type = "M3U")) }
        // The row was inserted behind the activity's back, so the list is re-read by calling
        // loadProfiles.
        a.loadProfiles()
        waitUntil { a.profileAdapter.itemCount == 1 }
        assertEquals(View.GONE, a.emptyText.visibility)
        val card = firstCard(a.profileRecycler)
        assertEquals("Home", card.findViewById<TextView>(R.id.profile_name).text.toString())
        // For an M3U profile, the detail line shows the type.
        assertEquals("M3U", card.findViewById<TextView>(R.id.profile_detail).text.toString())
    }

    @Test fun addXtreamProfileLogsInAndStoresPlaylistWithLiveChannels() {
        val a = launch()
        openXtreamForm(a, "pass")
        waitUntil { a.dialogContainer.visibility == View.GONE }
        val p = playlists().single()
        assertEquals(listOf("My Xtream", "XTREAM", "user", "pass"), listOf(p.name, p.type, p.username, p.password))
        // The ids come from stream_id, sorted so that 101 comes before 102.
        val ch = channels().sortedBy { it.id }
        assertEquals(listOf("101", "102"), ch.map { it.id })
        // Stream 102's category 9 has no name, so the raw category id is used as its group.
        assertEquals(listOf("News", "9"), ch.map { it.groupTitle })
        // The URL ends in m3u8 because that is the only output format the login reported.
        assertTrue(ch[0].streamUrl.endsWith("/live/user/pass/101.m3u8"))
        assertTrue(ch.all { it.contentType == "LIVE" && it.playlistId == p.id })
        // The first recorded request is the login, with both credentials in the query.
        assertTrue(server.takeRequest().path!!.startsWith("/player_api.php?username=user&password=pass"))
    }

    @Test fun wrongPasswordShowsTheServersRefusalAndStoresNothing() {
        val a = launch()
        openXtreamForm(a, "wrong")
        val status = a.dialogContainer.findViewById<TextView>(R.id.txt_status)
        // With the wrong password every call returns the refusal object, so parsing the live
        // streams fails.
        waitUntil { status.text.startsWith("Error") }
        assertEquals("Error: Expected array for getLiveStreams but got: JsonObject", status.text.toString())
        // After the error the dialog stays open and no playlist is saved.
        assertEquals(View.VISIBLE, a.dialogContainer.visibility)
        assertTrue(playlists().isEmpty())
    }

    @Test fun addM3uProfileDownloadsAndClassifiesEntries() {
        val a = launch()
        a.click(R.id.npbtnToDo)
        // The M3U fields are filled after btnBack, so this click is how the test reaches them from
        // the add dialog.
        a.click(R.id.btnBack)
        a.fill(R.id.m3u_form_name, "My M3U")
        a.fill(R.id.m3u_form_url, server.url("/list.m3u").toString())
        a.click(R.id.m3u_form_import)
        waitUntil { a.dialogContainer.visibility == View.GONE }
        val p = playlists().single()
        assertEquals(listOf("My M3U", "M3U"), listOf(p.name, p.type))
        assertEquals(listOf("LIVE", "MOVIE", "SERIES"), channels().sortedBy { it.contentType }.map { it.contentType })
        // The id comes from tvg-id and the group from group-title.
        assertEquals("News", channels().single { it.id == "news24" }.groupTitle)
    }

    @Test fun tapMakesProfileActiveParksFavouritesClearsChannelsAndRestartsMain() {
        val id = runBlocking {
            // The inserted id is returned so that it can be compared with the one stored as
            // active.
            val id = db().playlistDao().insert(PlaylistEntity(name = "Xt", url = "http://h:1/", type = "XTREAM", username = "u", password = "p"))
            db().channelDao().insertAll(listOf(ChannelEntity("c1", "A", "", "G", "http://s/1", "", isFavorite = true, playlistId = id),
                ChannelEntity("c2", "B", "", "G", "http://s/2", "", playlistId = id)))
            id
        }
        val a = launch()
        waitUntil { a.profileAdapter.itemCount == 1 }
        // A tap on a card activates that profile.
        firstCard(a.profileRecycler).performClick()
        waitUntil { a.isFinishing }
        val p = prefs()
        assertEquals(id, p.getLong("active_playlist_id", -1))
        // The playlist's name, URL and credentials are copied into the preferences.
        assertEquals(listOf("Xt", "http://h:1/", "u", "p"), listOf("active_playlist_name", "xtream_url", "xtream_user", "xtream_pass").map { p.getString(it, null) })
        assertTrue(p.getBoolean("auto_refresh_on_start", false))
        // Favourite ids are parked in the preferences before the channel table is emptied, so that
        // a later import can restore them.
        assertEquals(setOf("c1"), p.getStringSet("pending_favorite_ids", null))
        assertTrue(channels().isEmpty())
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // MainActivity is restarted in a fresh task, so the old screens are cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
    }

    @Test fun editSavesAndDownloadsAgainKeepingFavourites() {
        runBlocking {
            val id = db().playlistDao().insert(PlaylistEntity(name = "Old", url = "http://gone/", type = "M3U"))
            // news24 matches the tvg-id in M3U_BODY, while "stale" matches nothing.
            db().channelDao().insertAll(listOf(ChannelEntity("news24", "N", "", "G", "http://s/1", "", isFavorite = true, playlistId = id),
                ChannelEntity("stale", "S", "", "G", "http://s/2", "", playlistId = id)))
        }
        val a = launch()
        waitUntil { a.profileAdapter.itemCount == 1 }
        // A long press opens the options dialog, titled with the profile's name.
        firstCard(a.profileRecycler).performLongClick()
        assertEquals("Old", a.dialogContainer.findViewById<TextView>(R.id.optTitle).text.toString())
        a.click(R.id.optEdit)
        // For an M3U profile the username field is hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.editUsername).visibility)
        a.fill(R.id.editName, "Renamed")
        a.fill(R.id.editUrl, server.url("/list.m3u").toString())
        a.click(R.id.btnSave)
        waitUntil { a.dialogContainer.visibility == View.GONE }
        val p = playlists().single()
        assertEquals(listOf("Renamed", server.url("/list.m3u").toString()), listOf(p.name, p.url))
        val ch = channels()
        // The download replaces the old rows, leaving the three M3U entries and dropping "stale".
        assertEquals(3, ch.size)
        // The favourite flag survives because the re-imported news24 has the same id as the old
        // favourite.
        assertEquals(listOf("news24"), ch.filter { it.isFavorite }.map { it.id })
    }

    @Test fun backAndCancelCloseOverlaysAndDeleteRemovesProfile() {
        runBlocking {
            val id = db().playlistDao().insert(PlaylistEntity(name = "Gone", url = "http://h/", type = "M3U"))
            db().channelDao().insertAll(listOf(ChannelEntity("x1", "X", "", "G", "http://s/1", "", playlistId = id)))
        }
        val a = launch()
        waitUntil { a.profileAdapter.itemCount == 1 }
        firstCard(a.profileRecycler).performLongClick()
        // onKeyDown returns true to show that the BACK press was consumed in closing the overlay.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(View.GONE, a.dialogContainer.visibility)
        // The list is hidden while the overlay is open, so the test waits for it to return before
        // long-pressing again.
        waitUntil { a.profileRecycler.visibility == View.VISIBLE }
        firstCard(a.profileRecycler).performLongClick()
        a.click(R.id.optEdit)
        // Cancel in the edit form closes the overlay without saving.
        a.findViewById<Button>(R.id.btnCancel).performClick()
        assertEquals(View.GONE, a.dialogContainer.visibility)
        waitUntil { a.profileRecycler.visibility == View.VISIBLE }
        firstCard(a.profileRecycler).performLongClick()
        a.click(R.id.optDelete)
        // Deleting removes the playlist, and the check below shows its channel goes with it.
        waitUntil { playlists().isEmpty() }
        waitUntil { a.emptyText.visibility == View.VISIBLE }
        assertTrue(channels().isEmpty())
        assertEquals("Playlist removed", ShadowToast.getTextOfLatestToast())
    }
}
