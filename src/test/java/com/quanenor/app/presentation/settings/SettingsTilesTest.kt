/*
 * Robolectric tests for the settings tiles. Each opens tile n through SettingsTestSupport.openTile
 * along with the tag of the dialog it shows. Tests seed channels and playlists through the Room
 * DAOs and preferences, click controls in the dialog, and then check saved preferences, database
 * rows, started intents or the rebuilt activity. The language and wallpaper tests reassign
 * activity to a new MainActivity built from the intent the finishing one started, so later steps
 * run in the restarted app.
 */
package com.quanenor.app.presentation.settings

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.content.Intent
import android.os.Environment
import android.view.KeyEvent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.app.BootReceiver
import com.quanenor.app.MainActivity
import com.quanenor.app.R
import com.quanenor.app.core.license.LicenseManager
import com.quanenor.app.data.local.database.ChannelEntity
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.presentation.LiveAreaTest.texts
import com.quanenor.app.presentation.activation.ActivationActivity
import com.quanenor.app.presentation.home.HomeFragment
import com.quanenor.app.presentation.profile.ProfileActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsTilesTest : SettingsTestSupport() {

    /**
     * Names come out as "Channel <id>" and stream URLs end in the id. The backup test searches for
     * that name in the JSON.
     */
    private fun channel(id: String, group: String, type: String = "LIVE", fav: Boolean = false) =
        ChannelEntity(id, "Channel $id", "", group, "http://stream/$id", "", fav, 1L, type)

    @Test
    fun parentalControlTurnsOnWithMatchingPins() {
        val v = openTile(1, "parental_control")!!
        v.findViewById<EditText>(R.id.parental_pin_input).setText("1234")
        v.findViewById<EditText>(R.id.parental_confirm_input).setText("1234")
        v.findViewById<TextView>(R.id.btn_parental_save).performClick()
        // Matching PIN and confirmation turn parental control on and store the PIN in preferences.
        assertTrue(prefs.getBoolean("parental_enabled", false))
        assertEquals("1234", prefs.getString("parental_pin", ""))
        assertEquals(activity.getString(R.string.parental_status_enabled), v.findViewById<TextView>(R.id.parental_status).text)
    }

    @Test
    fun categoriesAskThePinThenHideLockAndOrderPerTab() {
        // Three live channels across News and Sports, plus one MOVIE in Action. Action is already
        // hidden and already first in the saved order.
        runBlocking { db().channelDao().insertAll(listOf(channel("1", "News"), channel("2", "News"), channel("3", "Sports"), channel("4", "Action", "MOVIE"))) }
        prefs.edit().putBoolean("parental_enabled", true).putString("parental_pin", "1234")
            .putStringSet("hidden_categories", setOf("Action")).putString("category_order", "Action").commit()

        // With parental control on, tile 6 asks for the PIN first. A wrong PIN shows pin_wrong and
        // never opens the categories dialog.
        val pin = openTile(6, "pin_verify")!!
        pin.findViewById<EditText>(R.id.pin_verify_input).setText("9999")
        pin.findViewById<TextView>(R.id.btn_pin_submit).performClick()
        assertEquals(activity.getString(R.string.pin_wrong), pin.findViewById<TextView>(R.id.pin_verify_message).text)
        assertNull(activity.supportFragmentManager.findFragmentByTag("categories"))
        pin.findViewById<EditText>(R.id.pin_verify_input).setText("1234")
        pin.findViewById<TextView>(R.id.btn_pin_submit).performClick()
        idle()

        val dialog = activity.supportFragmentManager.findFragmentByTag("categories") as CategoriesDialogFragment
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.categoriesList)
        // Only the two live groups are listed, News with 2 channels and Sports with 1. The movie
        // group Action is not listed here.
        waitFor { dialog.categories.size == 2 && list.childCount == 2 }
        assertEquals("(2)", list.getChildAt(0).findViewById<TextView>(R.id.category_count).text)
        list.getChildAt(0).performClick()                 // hide News
        list.getChildAt(1).performLongClick()             // lock Sports
        dialog.requireView().findViewById<TextView>(R.id.btnSave).performClick()

        // The hidden set keeps the earlier Action entry and adds News.
        assertEquals(setOf("Action", "News"), prefs.getStringSet("hidden_categories", null))
        assertEquals(setOf("Sports"), prefs.getStringSet("locked_categories", null))
        // The shown tab's order, News then Sports, comes first, and the saved Action entry stays
        // after it. Each tab's order is preserved.
        assertEquals("News,Sports,Action", prefs.getString("category_order", ""))
    }

    @Test
    fun updateCheckerShowsTheServersNewerVersion() {
        val v = openTile(2, "update_checker")!!
        waitFor { v.findViewById<TextView>(R.id.update_status).text.isNotEmpty() }
        // The server's 9.9.9 is reported as a newer version, and the detail text names it.
        assertEquals(activity.getString(R.string.update_status_new_version), v.findViewById<TextView>(R.id.update_status).text)
        assertTrue(v.findViewById<TextView>(R.id.update_detail).text.contains("9.9.9"))
    }

    @Test
    fun languageSwitchRestartsTheAppInThatLanguage() {
        // For each language, the expected texts are the settings label, the home subtitle and the
        // activation button.
        val choices = listOf(
            Triple(R.id.option_lang_fr, "fr", listOf("Langue", "TV en direct, films et séries", "Activer")),
            Triple(R.id.option_lang_de, "de", listOf("Sprache", "Live-TV, Filme und Serien", "Aktivieren")),
            Triple(R.id.option_lang_en, "en", listOf("Language", "Live TV, movies and series", "Activate")))
        for ((option, lang, words) in choices) {
            openTile(3, "language")!!.findViewById<LinearLayout>(option).performClick()
            assertEquals(lang, prefs.getString("app_language", ""))
            assertTrue(activity.isFinishing)
            // Picking a language finishes the activity, so a new one is built from the intent it
            // started.
            activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            var forResult: android.content.Intent? = null
            // The restarted app, not being activated, starts ActivationActivity for a result. The
            // loop polls until that intent shows up, and the activation screen built from it must
            // be in the new language.
            waitFor { forResult = shadowOf(activity).nextStartedActivityForResult?.intent; forResult != null }
            val activation = Robolectric.buildActivity(ActivationActivity::class.java, forResult).setup().get()
            assertEquals(words[2], activation.findViewById<TextView>(R.id.btn_activate).text.toString())
            activity.showTab(0)
            idle()
            assertEquals(words[1], activity.findViewById<TextView>(R.id.home_subtitle).text.toString())
            activity.showTab(6)
            idle()
            assertEquals(words[0], activity.getString(R.string.settings_language))
            waitFor { words[0] in texts(activity.findViewById(R.id.settings_grid)) }
        }
        // Resets the JVM default locale, so later tests start from US English whatever language
        // was picked last.
        Locale.setDefault(Locale.US)
    }

    @Test
    fun appInfoShowsChannelsAndTheXtreamExpiry() {
        runBlocking { db().channelDao().insertAll(listOf(channel("1", "News"), channel("2", "News"))) }
        // The credentials point the info dialog's account lookup at the mock player_api reply.
        prefs.edit().putString("xtream_url", server.url("/xtream/").toString()).putString("xtream_user", "joe").putString("xtream_pass", "pw").commit()
        val v = openTile(4, "app_info")!!
        waitFor { v.findViewById<TextView>(R.id.tvPlaylistExpiryInfo).text.isNotEmpty() }
        assertEquals("Active (2 chaînes)", v.findViewById<TextView>(R.id.tvNumChannels).text)
        // The expiry shown is the exp_date from the base player_api reply, formatted as a date.
        assertEquals("01/01/2030", v.findViewById<TextView>(R.id.tvPlaylistExpiryInfo).text)
        assertEquals("joe", v.findViewById<TextView>(R.id.tvPlaylistName).text)
        // No license is ever activated in this test, so the status reads as not activated.
        assertEquals("Non activé", v.findViewById<TextView>(R.id.tvActivationStatus).text)
    }

    @Test
    fun xtreamImportSendsTheCredentialsWithTheirReservedCharacters() {
        // Built directly on the application, so the import runs without any dialog.
        val vm = SettingsViewModel(activity.application)
        vm.importXtream(server.url("/xtream").toString(), "jo+e", "p&w#1%")
        // Waits up to 5 s per recorded request until the player_api call arrives. queryParameter
        // decodes values, so getting "jo+e" and "p&w#1%" back shows that each reserved character
        // was percent-encoded. Left raw, "+" would decode as a space, "&" would split the password
        // and "#" would cut the rest off as a fragment.
        val asked = generateSequence { server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS)?.requestUrl }
            .first { it.encodedPath == "/xtream/player_api.php" }
        assertEquals("jo+e", asked.queryParameter("username"))
        assertEquals("p&w#1%", asked.queryParameter("password"))
        // Lets the import finish before teardown shuts the server down under it.
        waitFor { !vm.isLoading.value }
    }

    @Test
    fun clearCacheWipesChannelsAndCacheFiles() {
        runBlocking { db().channelDao().insertAll(listOf(channel("1", "News"))) }
        val cached = File(activity.cacheDir, "img.bin").apply { writeText("x") }
        val v = openTile(5, "clear_cache")!!
        v.findViewById<TextView>(R.id.btn_confirm_clear).performClick()
        waitFor { !cached.exists() }
        // Clearing deletes files in cacheDir and empties the channel table.
        assertEquals(0, runBlocking { db().channelDao().getTotalChannelCount() })
    }

    @Test
    fun liveAndVodPlayersAreStoredApart() {
        // Live and VOD choices are stored under separate keys, so choosing a VOD player leaves
        // live_player as "exoplayer".
        openTile(7, "choose_live_player")!!.findViewById<LinearLayout>(R.id.option_exoplayer).performClick()
        val vod = openTile(8, "choose_vod_player")!!
        assertEquals(activity.getString(R.string.player_vod_title), vod.findViewById<TextView>(R.id.dialog_title).text)
        vod.findViewById<LinearLayout>(R.id.option_system).performClick()
        vod.findViewById<LinearLayout>(R.id.option_ijk_hardware).performClick()
        assertEquals("exoplayer", prefs.getString("live_player", ""))
        assertEquals("system", prefs.getString("vod_player", ""))
        // The hardware-decoder option is its own boolean and leaves vod_player at "system".
        assertFalse(prefs.getBoolean("ijk_hardware_decoder", true))
    }

    @Test
    fun wallpaperRestartsTheAppWithItsColoursAndWorkingTabs() {
        // Each wallpaper option restarts the app. The rebuilt container's gradient must start with
        // that theme's colour.
        for ((option, colour) in listOf(R.id.wallpaper_crimson to "#1A0A0E", R.id.wallpaper_forest to "#0A1A0E")) {
            openTile(9, "wallpaper")!!.findViewById<FrameLayout>(option).performClick()
            assertTrue(activity.isFinishing)
            activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            val bg = activity.findViewById<FrameLayout>(R.id.fragmentContainer).background as GradientDrawable
            assertEquals(Color.parseColor(colour), bg.colors!![0])
            activity.showTab(6)
            idle()
        }
        // The last choice, forest, is what stays saved.
        assertEquals("forest", prefs.getString("wallpaper_theme", ""))
        // Bottom navigation must still swap fragments after two restarts.
        activity.bottomNav!!.selectedItemId = R.id.nav_home
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is HomeFragment)
        activity.showTab(6)
        idle()
        // Sends a BACK down/up pair. The first press from settings returns to home without
        // finishing, and the second, from home, finishes the activity.
        val back = { for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK)) }
        back()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is HomeFragment)
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bootStartsTheAppOnlyWhenStartOnBootIsOn() {
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        val app = shadowOf(activity.application)
        // The manifest must register BootReceiver for BOOT_COMPLETED.
        assertTrue(app.getReceiversForIntent(boot).any { it is BootReceiver })
        openTile(11, "auto_boot")!!.findViewById<FrameLayout>(R.id.btnDisable).performClick()
        activity.sendBroadcast(boot)
        idle()
        // Drains every started activity and requires that none is MainActivity while start-on-boot
        // is off.
        assertTrue(generateSequence { app.nextStartedActivity }.none { it.component!!.className == MainActivity::class.java.name })
        openTile(11, "auto_boot")!!.findViewById<FrameLayout>(R.id.btnEnable).performClick()
        activity.sendBroadcast(boot)
        idle()
        val started = app.nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // A receiver is not an activity context, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun strategyAndProfilesTiles() {
        openTile(10, "streaming_strategy")!!.findViewById<FrameLayout>(R.id.strategy_low_latency_option).performClick()
        assertEquals("low_latency", prefs.getString("streaming_strategy", ""))
        // Tile 12 has no dialog. It launches ProfileActivity, and openTile returns null for the
        // missing tag.
        openTile(12)
        assertEquals(ProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backupThenRestoreSettingsAndFavourites() {
        // Creates the shared Downloads folder in Robolectric's file system before the backup runs.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
        runBlocking {
            db().channelDao().insertAll(listOf(channel("1", "News", fav = true)))
            db().playlistDao().insert(PlaylistEntity(name = "Home", url = "http://pl", type = "M3U"))
        }
        prefs.edit().putString("wallpaper_theme", "forest").putString("live_player", "vlc").commit()
        val v = openTile(13, "backup_restore")!!
        val result = v.findViewById<TextView>(R.id.tvBackupResult)
        v.findViewById<FrameLayout>(R.id.btnBackupUsb).performClick()
        waitFor { result.text.isNotEmpty() }
        // The backup goes to quanenor_backup.json in filesDir. It must carry the playlist, the
        // wallpaper preference and the channel.
        val json = File(activity.filesDir, "quanenor_backup.json").readText()
        assertTrue(json.contains("\"Home\"") && json.contains("\"forest\"") && json.contains("Channel 1"))

        prefs.edit().putString("wallpaper_theme", "default").commit()
        runBlocking { db().channelDao().setFavorite("1", false) }
        // Clears the message so waitFor sees the restore's own result, not the old backup text.
        result.text = ""
        v.findViewById<FrameLayout>(R.id.btnRestoreUsb).performClick()
        waitFor { result.text.isNotEmpty() }
        assertEquals(activity.getString(R.string.restore_success), result.text)
        assertEquals("forest", prefs.getString("wallpaper_theme", ""))
        // Restore brings back the changed preference and the cleared favourite flag.
        assertEquals(listOf("1"), runBlocking { db().channelDao().getAllFavoriteIds() })
    }

    @Test
    fun licenceActivationIsRefusedByTheStandIn() {
        val v = openTile(14, "license_info")!!
        v.findViewById<EditText>(R.id.license_code_input).setText("ABCD-1234")
        v.findViewById<TextView>(R.id.btn_license_activate).performClick()
        val message = v.findViewById<TextView>(R.id.license_message)
        // Waits past the loading text for the mock license API's refusal message, after which the
        // app must still be unactivated.
        waitFor { message.text.isNotEmpty() && message.text != activity.getString(R.string.loading) }
        assertEquals("Refused by the stand-in", message.text)
        assertFalse(LicenseManager.isActivated(activity))
    }

    @Test
    fun helpGuideListsItsSections() {
        val content = openTile(15, "help")!!.findViewById<LinearLayout>(R.id.help_content)
        assertEquals(activity.getString(R.string.helpguide_title), (content.getChildAt(0) as TextView).text)
        // Title first, then more than 86 views in total for the sections.
        assertTrue(content.childCount > 13 * 2 + 60)
    }

    @Test
    fun backupKeepsPasswordsPrivateAndRestoreBringsPlaylistsBack() {
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        val saved = PlaylistEntity(name = "Xt", url = "http://xt", type = "XTREAM", username = "u", password = "secret", lastUpdated = 1L)
        runBlocking { db().playlistDao().insert(saved) }
        val v = openTile(13, "backup_restore")!!
        val result = v.findViewById<TextView>(R.id.tvBackupResult)
        v.findViewById<FrameLayout>(R.id.btnBackupUsb).performClick()
        waitFor { result.text.isNotEmpty() }
        // The backup is not written to the public Downloads folder.
        assertFalse(File(downloads, "quanenor_backup.json").exists())
        runBlocking { db().playlistDao().getAllPlaylists().forEach { db().playlistDao().delete(it.id) } }
        // Restoring twice must still leave exactly one playlist, equal to the saved one, password
        // included.
        repeat(2) {
            result.text = ""
            v.findViewById<FrameLayout>(R.id.btnRestoreUsb).performClick()
            waitFor { result.text.isNotEmpty() }
        }
        assertEquals(activity.getString(R.string.restore_success), result.text)
        // Normalises the generated id and the timestamp so that only the restored fields are
        // compared.
        assertEquals(listOf(saved), runBlocking { db().playlistDao().getAllPlaylists() }.map { it.copy(id = 0, lastUpdated = 1L) })
    }
}
