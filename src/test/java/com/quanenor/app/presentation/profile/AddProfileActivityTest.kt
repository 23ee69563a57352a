/*
 * Drives AddProfileActivity through its Xtream, M3U and Stalker forms against the local server
 * from xtreamServer. Each test starts from an empty database, fills the EditTexts by id, clicks
 * the add button and waits for the activity to finish before reading the stored playlists and
 * channels. The server object is created with the test instance, started in setUp and shut down in
 * tearDown.
 */
package com.quanenor.app.presentation.profile

import android.view.View
import android.widget.EditText
import com.quanenor.app.R
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddProfileActivityTest {
    private val server: MockWebServer = xtreamServer()

    /**
     * The tables are cleared first, so single() below sees only rows made by this test.
     */
    @Before fun setUp() { clearDb(); server.start() }
    @After fun tearDown() = server.shutdown()

    private fun launch() = Robolectric.buildActivity(AddProfileActivity::class.java).setup().get()
    private fun AddProfileActivity.fill(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun AddProfileActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test fun xtreamAndM3uFormsImportAndCloseTheScreen() {
        val a = launch()
        // The Xtream form is the one shown when the screen opens.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layout_xtream).visibility)
        a.fill(R.id.et_url, server.url("/").toString())
        a.fill(R.id.et_username, "user")
        a.fill(R.id.et_password, "pass")
        // These credentials are the only ones the server accepts, so the import can log in.
        a.click(R.id.btn_add_xtream)
        waitUntil { a.isFinishing }
        // The Xtream form gets a fixed name, because the test fills no name field for it.
        assertEquals("Xtream Playlist", playlists().single().name)

        val b = launch()
        // Switching to M3U must show its form and hide the Xtream one.
        b.click(R.id.btn_type_m3u)
        assertEquals(View.VISIBLE, b.findViewById<View>(R.id.layout_m3u).visibility)
        assertEquals(View.GONE, b.findViewById<View>(R.id.layout_xtream).visibility)
        b.fill(R.id.et_profile_name, "Family")
        b.fill(R.id.et_m3u_url, server.url("/list.m3u").toString())
        b.click(R.id.btn_add_m3u)
        waitUntil { b.isFinishing }
        val m3u = playlists().single { it.type == "M3U" }
        assertEquals("Family", m3u.name)
        // M3U_BODY holds one live, one movie and one series entry, so the classified rows must
        // cover all three types.
        assertEquals(setOf("LIVE", "MOVIE", "SERIES"), channels().filter { it.playlistId == m3u.id }.map { it.contentType }.toSet())
    }

    @Test fun stalkerFormStoresPortalUrlAndMacOnlyAndChecksFields() {
        val a = launch()
        a.click(R.id.btn_type_stalker)
        // Submitting with empty fields shows the required-fields message instead of saving.
        a.click(R.id.btn_add_stalker)
        assertEquals(a.getString(R.string.stalker_fields_required), a.statusText.text.toString())
        a.fill(R.id.et_stalker_mac, "00:1A:79:AB:CD:EF")
        a.fill(R.id.et_stalker_url, "http://portal.test/c/")
        a.click(R.id.btn_add_stalker)
        waitUntil { a.isFinishing }
        val p = playlists().single()
        // Only the name, type, portal URL and MAC are stored.
        assertEquals(listOf("Stalker Portal", "STALKER", "http://portal.test/c/", "00:1A:79:AB:CD:EF"), listOf(p.name, p.type, p.url, p.macAddress))
        assertTrue(channels().isEmpty())
        // Zero requests shows that a Stalker profile is saved without contacting any server or
        // importing channels.
        assertEquals(0, server.requestCount)
    }
}
