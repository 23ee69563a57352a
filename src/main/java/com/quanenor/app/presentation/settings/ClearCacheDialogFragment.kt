/*
 * Shows a confirmation dialog for clearing the cache, 400 dp wide on TV and full width otherwise.
 * Its confirm and cancel buttons both use ClearCacheClickListener, told apart only by the codes 0
 * and 1.
 */
package com.quanenor.app.presentation.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import app.actions.ClearCacheClickListener
import com.quanenor.app.R

import utils.StreamUtils

// ════════════════════════════════════════════════════════════════
// Vider le cache
// Interface D-pad — confirmation avant suppression
// ════════════════════════════════════════════════════════════════
class ClearCacheDialogFragment : DialogFragment() {

    override fun getTheme() = R.style.Theme_QuaneNor_Dialog
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_clear_cache, container, false)

    override fun onStart() {
        super.onStart()
        val large = StreamUtils.tvMode == true
        // The width is scaled by density, e.g. 400 dp becomes 1200 px at density 3.0.
        val w = if (large) (400 * resources.displayMetrics.density).toInt() else ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.setLayout(w, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnConfirm = view.findViewById<Button>(R.id.btn_confirm_clear)
        val btnCancel  = view.findViewById<Button>(R.id.btn_cancel_clear)

        btnConfirm.setOnClickListener(ClearCacheClickListener(this, 0))
        btnCancel.setOnClickListener(ClearCacheClickListener(this, 1))
        // Initial focus goes to cancel, so the first D-pad select press does not confirm the
        // deletion.
        btnCancel.requestFocus()
    }
}
