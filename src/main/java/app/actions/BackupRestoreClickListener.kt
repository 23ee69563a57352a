/*
 * Backs up or restores the app's favorites, saved playlists and six settings through one JSON file
 * in the app's private files folder, choosing the direction from the constructor's mode. Backup
 * reads the channel and playlist DAOs and SharedPreferences, builds one JSONObject with
 * "favorites", "playlists" and "preferences" sections, and writes it. Restore reads the same file
 * and writes each section back. Both paths run in the fragment's view lifecycle scope and switch
 * to Dispatchers.IO for database and file work. They then return to the main thread to show the
 * outcome in resultView.
 */
package app.actions

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.quanenor.app.R
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.presentation.settings.BackupRestoreDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import utils.StreamUtils
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

/**
 * A mode of 0 selects backup and every other value selects restore. resultView is only written to,
 * and reports either success or the error message.
 */
class BackupRestoreClickListener(
    private val fragment: BackupRestoreDialogFragment,
    private val resultView: TextView,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> { // backup
                // The coroutine is tied to the dialog's view lifecycle, so it is cancelled if the
                // view is destroyed first. The UI writes after each withContext block run back on
                // the main thread.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        val db = AppDatabase.getInstance(fragment.requireContext())
                        val dao = db.channelDao()
                        val playlistDao = db.playlistDao()
                        // The restore branch uses the same preferences file name, so restored
                        // settings land where they were read from.
                        val prefs = fragment.requireContext().getSharedPreferences("shine_player_prefs", android.content.Context.MODE_PRIVATE)

                        val backupObj = JSONObject()

                        // Favorites
                        val favChannels = withContext(Dispatchers.IO) { dao.getFavorites() }
                        val favArray = JSONArray()
                        // Each favorite stores only its id and name, and restore reads back just
                        // the id.
                        favChannels.forEach { ch ->
                            val chObj = JSONObject()
                            chObj.put("id", ch.id)
                            chObj.put("name", ch.name)
                            favArray.put(chObj)
                        }
                        backupObj.put("favorites", favArray)

                        // Playlists
                        val playlists = withContext(Dispatchers.IO) { playlistDao.getAllPlaylists() }
                        val playlistsArray = JSONArray()
                        // Every field that restore rebuilds is written, credentials included. The
                        // row's id and lastUpdated are left out, so on restore they take the
                        // PlaylistEntity constructor defaults.
                        playlists.forEach { pl ->
                            val plObj = JSONObject()
                            plObj.put("name", pl.name)
                            plObj.put("url", pl.url)
                            plObj.put("type", pl.type)
                            plObj.put("username", pl.username)
                            plObj.put("password", pl.password)
                            plObj.put("macAddress", pl.macAddress)
                            playlistsArray.put(plObj)
                        }
                        backupObj.put("playlists", playlistsArray)

                        // Preferences
                        val prefsObj = JSONObject()
                        // Each key falls back to a default when unset, so an unset setting is
                        // still backed up with that default.
                        prefsObj.put("wallpaper_theme", prefs.getString("wallpaper_theme", "default"))
                        prefsObj.put("app_language", prefs.getString("app_language", ""))
                        prefsObj.put("streaming_strategy", prefs.getString("streaming_strategy", "balanced"))
                        prefsObj.put("auto_boot_enabled", prefs.getBoolean("auto_boot_enabled", false))
                        // The player default depends on StreamUtils.tvMode. Only an explicit true
                        // picks "ijkplayer", so false or null picks "vlc".
                        prefsObj.put("live_player", prefs.getString("live_player", if (StreamUtils.tvMode == true) "ijkplayer" else "vlc"))
                        prefsObj.put("vod_player", prefs.getString("vod_player", if (StreamUtils.tvMode == true) "ijkplayer" else "vlc"))
                        backupObj.put("preferences", prefsObj)

                        // Write File: the app's private files folder, as the playlist passwords are in it
                        val file = File(fragment.requireContext().filesDir, "quanenor_backup.json")

                        // This overwrites any earlier backup at the same path. toString(2)
                        // pretty-prints with a two-space indent.
                        withContext(Dispatchers.IO) {
                            FileOutputStream(file).use { fos ->
                                fos.writer().use { it.write(backupObj.toString(2)) }
                            }
                        }

                        // This is reached only after the write completes. An exception from the
                        // DAOs, the JSON building or the file I/O jumps to the catch instead.
                        resultView.text = fragment.getString(R.string.backup_success, file.absolutePath)
                        resultView.visibility = View.VISIBLE
                    } catch (e: Exception) {
                        // The raw exception message is shown in red.
                        resultView.text = "Error: ${e.message}"
                        resultView.setTextColor(0xFFCC4444.toInt())
                        resultView.visibility = View.VISIBLE
                    }
                }
            }
            else -> { // restore
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        // Restore always reads the fixed path that the backup branch writes.
                        val file = File(fragment.requireContext().filesDir, "quanenor_backup.json")

                        // A missing file ends the coroutine early with a red message and changes
                        // nothing.
                        if (!file.exists()) {
                            resultView.text = fragment.getString(R.string.restore_not_found)
                            resultView.setTextColor(0xFFCC4444.toInt())
                            resultView.visibility = View.VISIBLE
                            return@launch
                        }

                        val content = withContext(Dispatchers.IO) {
                            file.inputStream().bufferedReader().use { it.readText() }
                        }

                        // Malformed JSON throws here, before anything is written, and the catch
                        // reports it.
                        val backupObj = JSONObject(content)
                        val db = AppDatabase.getInstance(fragment.requireContext())
                        val dao = db.channelDao()
                        val prefs = fragment.requireContext().getSharedPreferences("shine_player_prefs", android.content.Context.MODE_PRIVATE)

                        // Restore Favorites
                        if (backupObj.has("favorites")) {
                            val favArray = backupObj.getJSONArray("favorites")
                            for (i in 0 until favArray.length()) {
                                val id = favArray.getJSONObject(i).getString("id")
                                withContext(Dispatchers.IO) { dao.setFavorite(id, true) }
                            }
                        }

                        // Restore Playlists; one already saved with the same fields is not added twice
                        if (backupObj.has("playlists")) {
                            val playlistsArray = backupObj.getJSONArray("playlists")
                            val playlistDao = db.playlistDao()
                            // The saved list is read once before the loop, so it never includes
                            // rows this loop inserts. As a result, two equal entries inside one
                            // backup are both inserted.
                            val saved = withContext(Dispatchers.IO) { playlistDao.getAllPlaylists() }
                            for (i in 0 until playlistsArray.length()) {
                                val plObj = playlistsArray.getJSONObject(i)
                                // The name, url and type fields are required, because getString
                                // throws when they are absent. The credential fields fall back to
                                // the empty string through optString.
                                val pl = PlaylistEntity(name = plObj.getString("name"), url = plObj.getString("url"), type = plObj.getString("type"),
                                    username = plObj.optString("username"), password = plObj.optString("password"), macAddress = plObj.optString("macAddress"))
                                // The duplicate test copies each saved row with id 0 and the new
                                // entity's lastUpdated, so data-class equality compares only the
                                // remaining fields. For example, a saved row with id 7 and the
                                // same name, url, type, username, password and macAddress equals
                                // pl, and the insert is skipped. Any differing field, even the
                                // password, inserts a new row.
                                if (saved.none { it.copy(id = 0, lastUpdated = pl.lastUpdated) == pl }) withContext(Dispatchers.IO) { playlistDao.insert(pl) }
                            }
                        }

                        // Restore Preferences
                        if (backupObj.has("preferences")) {
                            val prefsObj = backupObj.getJSONObject("preferences")
                            // Only keys present in the backup are overwritten. A value of the
                            // wrong JSON type, such as a non-boolean auto_boot_enabled, throws
                            // into the catch. apply() commits the batch asynchronously.
                            prefs.edit().apply {
                                if (prefsObj.has("wallpaper_theme")) putString("wallpaper_theme", prefsObj.getString("wallpaper_theme"))
                                if (prefsObj.has("app_language")) putString("app_language", prefsObj.getString("app_language"))
                                if (prefsObj.has("streaming_strategy")) putString("streaming_strategy", prefsObj.getString("streaming_strategy"))
                                if (prefsObj.has("auto_boot_enabled")) putBoolean("auto_boot_enabled", prefsObj.getBoolean("auto_boot_enabled"))
                                if (prefsObj.has("live_player")) putString("live_player", prefsObj.getString("live_player"))
                                if (prefsObj.has("vod_player")) putString("vod_player", prefsObj.getString("vod_player"))
                                apply()
                            }
                        }

                        // The success colour is set explicitly because an earlier error may have
                        // left the view red.
                        resultView.text = fragment.getString(R.string.restore_success)
                        resultView.setTextColor(0xFF66CC66.toInt())
                        resultView.visibility = View.VISIBLE

                    } catch (e: Exception) {
                        resultView.text = "Error: ${e.message}"
                        resultView.setTextColor(0xFFCC4444.toInt())
                        resultView.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
