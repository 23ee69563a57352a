/*
 * Offers two auto-boot tiles, each wired to an AutoBootClickListener given the shine_player_prefs
 * preferences, this fragment and a code of 0 or 1, plus a Done button that closes the dialog. The
 * stored auto_boot_enabled flag, false when absent, decides here only which tile gets focus first.
 * In TV mode the window is 480 dp wide, otherwise full width.
 */
package com.quanenor.app.presentation.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import app.actions.AutoBootClickListener
import com.quanenor.app.R
import utils.StreamUtils

class AutoBootDialogFragment : DialogFragment() {
    override fun getTheme() = R.style.Theme_QuaneNor_TV

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_auto_boot, container, false)

    override fun onStart() {
        super.onStart()
        val width = if (StreamUtils.tvMode == true) (480 * resources.displayMetrics.density).toInt()
                    else ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val prefs = requireContext().getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)

        val btnEnable: FrameLayout  = view.findViewById(R.id.btnEnable)
        val btnDisable: FrameLayout = view.findViewById(R.id.btnDisable)
        val btnDone: Button         = view.findViewById(R.id.btnDone)

        // Scale focus
        val focusScale = View.OnFocusChangeListener { v, hasFocus ->
            val scale = if (hasFocus) 1.05f else 1f
            // A focused tile grows to 105% over 150 ms and shrinks back when focus leaves.
            v.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
        }
        // The listeners are attached before the focus request at the end, so the tile focused
        // first is scaled too.
        btnEnable.onFocusChangeListener  = focusScale
        btnDisable.onFocusChangeListener = focusScale

        // Code 0 is bound to the enable tile and 1 to the disable tile; both share the same prefs
        // instance.
        btnEnable.setOnClickListener(AutoBootClickListener(prefs, this, 0))
        btnDisable.setOnClickListener(AutoBootClickListener(prefs, this, 1))
        btnDone.setOnClickListener    { dismiss() }

        // Focus sur l'état actuel
        if (prefs.getBoolean("auto_boot_enabled", false)) btnEnable.requestFocus()
        else btnDisable.requestFocus()
    }
}
