/*
 * Shows two USB tiles, backup and restore, each wired to a BackupRestoreClickListener given this
 * fragment, the result TextView and a code of 0 or 1, plus a Done button that closes the dialog.
 * In TV mode the window is 480 dp wide, otherwise full width, and the height is always full
 * screen.
 */
package com.quanenor.app.presentation.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.actions.BackupRestoreClickListener
import com.quanenor.app.R
import utils.StreamUtils

class BackupRestoreDialogFragment : DialogFragment() {
    override fun getTheme() = R.style.Theme_QuaneNor_TV

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_backup_restore, container, false)

    override fun onStart() {
        super.onStart()
        val width = if (StreamUtils.tvMode == true) (480 * resources.displayMetrics.density).toInt()
                    else ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btnBackupUsb: FrameLayout  = view.findViewById(R.id.btnBackupUsb)
        val btnRestoreUsb: FrameLayout = view.findViewById(R.id.btnRestoreUsb)
        val tvResult: TextView         = view.findViewById(R.id.tvBackupResult)
        val btnDone: Button            = view.findViewById(R.id.btnBackupDone)

        // Scale focus
        val focusScale = View.OnFocusChangeListener { v, hasFocus ->
            val scale = if (hasFocus) 1.05f else 1f
            // A focused tile grows to 105% over 150 ms and shrinks back when focus leaves.
            v.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
        }
        // Set before the focus request below, so the initially focused tile starts scaled.
        btnBackupUsb.onFocusChangeListener  = focusScale
        btnRestoreUsb.onFocusChangeListener = focusScale

        // Backup writes the JSON file and restore reads it back; both report in tvResult.
        btnBackupUsb.setOnClickListener(BackupRestoreClickListener(this, tvResult, 0))
        // Code 0 is bound to backup and 1 to restore.
        btnRestoreUsb.setOnClickListener(BackupRestoreClickListener(this, tvResult, 1))
        btnDone.setOnClickListener { dismiss() }

        // Backup gets the first focus each time the view is created.
        btnBackupUsb.requestFocus()
    }

}
