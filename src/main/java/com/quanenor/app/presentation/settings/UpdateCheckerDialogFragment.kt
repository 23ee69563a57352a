/*
 * Shows a dialog with the update status for the installed app version. onViewCreated reads the
 * installed version name and code and hands them, together with the progress bar, icon and text
 * views, to UpdateStatusLoader. The loader runs in a coroutine tied to the view lifecycle. onStart
 * sizes the window by the TV flag.
 */
package com.quanenor.app.presentation.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.actions.ClickDispatcher
import app.actions.UpdateStatusLoader
import com.quanenor.app.R
import kotlinx.coroutines.launch
import utils.StreamUtils

/**
 * Compares the installed version with the one the update server publishes.
 */
class UpdateCheckerDialogFragment : DialogFragment() {

    override fun getTheme() = R.style.Theme_QuaneNor_Dialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_update_checker, container, false)

    override fun onStart() {
        super.onStart()
        // In TV mode the dialog is 480dp wide; otherwise it uses the full width. A null flag
        // counts as not TV.
        val width = if (StreamUtils.tvMode == true) (480 * resources.displayMetrics.density).toInt()
                    else ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val progressBar  = view.findViewById<ProgressBar>(R.id.update_progress)
        val statusIcon   = view.findViewById<TextView>(R.id.update_status_icon)
        val versionLabel = view.findViewById<TextView>(R.id.update_status)
        val detailText   = view.findViewById<TextView>(R.id.update_detail)
        val closeButton  = view.findViewById<Button>(R.id.btn_close_update)

        val packageInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
        // Falls back to "1.0.0" when the package has no version name.
        val versionName = packageInfo.versionName ?: "1.0.0"
        val versionCode = PackageInfoCompat.getLongVersionCode(packageInfo)

        // Uses ClickDispatcher type 11 for the close action.
        closeButton.setOnClickListener(ClickDispatcher(11, this))
        // Loading in the view lifecycle scope cancels it once the view is destroyed, so it never
        // writes to views that are gone.
        viewLifecycleOwner.lifecycleScope.launch {
            UpdateStatusLoader(progressBar, statusIcon, versionLabel, this@UpdateCheckerDialogFragment, detailText, versionName, versionCode).load()
        }
        // Close gets focus first, so a D-pad user can leave the dialog at once.
        closeButton.requestFocus()
    }
}
