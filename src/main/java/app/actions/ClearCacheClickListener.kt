/*
 * Serves both buttons of the cache dialog. Mode 0 clears the channel table on the IO dispatcher,
 * deletes the cache directory tree, shows a toast and dismisses; any other mode only dismisses.
 * Launching in the view lifecycle scope cancels the work if the dialog's view is destroyed first.
 */
package app.actions

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.quanenor.app.R
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.presentation.settings.ClearCacheDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Boutons du dialogue de vidage du cache : 0 = confirmer, sinon fermer. */
class ClearCacheClickListener(val dialog: ClearCacheDialogFragment, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                dialog.viewLifecycleOwner.lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        AppDatabase.getInstance(dialog.requireContext()).channelDao().deleteAll()
                    }
                    try {
                        // Bottom-up order deletes children before their directory, so each folder
                        // is already empty when its own delete runs.
                        dialog.requireContext().cacheDir.walkBottomUp().forEach { file -> file.delete() }
                    } catch (e: Exception) {
                        // Les fichiers non supprimables sont ignorés.
                    }
                    Toast.makeText(dialog.requireContext(), dialog.getString(R.string.cache_cleared), Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                }
            }
            else -> dialog.dismiss()
        }
    }
}
