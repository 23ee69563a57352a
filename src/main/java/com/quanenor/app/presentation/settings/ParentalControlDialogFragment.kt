/*
 * Lets the user turn parental control on or off, with the flag and PIN stored in shared
 * preferences. onViewCreated reads the stored flag and matches the panel to it through
 * applyParentalState. It then gives the save button a ParentalPinClickListener holding the same
 * preferences, both PIN fields, the message and the state views. applyParentalState sets every
 * state-dependent text, color and visibility in one place and empties both PIN fields, so each
 * call leaves no earlier input behind.
 */
package com.quanenor.app.presentation.settings

import app.actions.ClickDispatcher
import app.actions.ParentalPinClickListener
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.quanenor.app.R
import utils.StreamUtils

class ParentalControlDialogFragment : DialogFragment() {

    override fun getTheme(): Int {
        return R.style.Theme_QuaneNor_Panel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_parental_control, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The width is 420 dp in pixels in TV mode and full width otherwise.
        dialog?.window?.setLayout(
            if (StreamUtils.tvMode == true) (420 * resources.displayMetrics.density).toInt() else ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // PinVerifyDialogFragment and StreamingStrategyDialogFragment open this same preferences
        // file name.
        val prefs = requireContext().getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
        // A missing key reads as false, so parental control starts out disabled.
        val isEnabled = prefs.getBoolean("parental_enabled", false)
        prefs.getString("parental_pin", "")

        // Vues
        val statusLabel = view.findViewById<TextView>(R.id.parental_status)
        val description = view.findViewById<TextView>(R.id.parental_description)
        // Despite its name, pinInputLabel is the confirm label, and it is hidden or shown together
        // with confirmPin.
        val pinInputLabel = view.findViewById<TextView>(R.id.parental_confirm_label)
        val pinInput = view.findViewById<EditText>(R.id.parental_pin_input)
        val confirmPin = view.findViewById<EditText>(R.id.parental_confirm_input)
        val messageLabel = view.findViewById<TextView>(R.id.parental_message)
        val saveButton = view.findViewById<Button>(R.id.btn_parental_save)
        val cancelButton = view.findViewById<Button>(R.id.btn_parental_cancel)

        // Mettre a jour l'UI selon l'etat actuel
        applyParentalState(statusLabel, this, description, pinInputLabel, confirmPin, saveButton, pinInput, messageLabel, isEnabled)

        // Bouton sauvegarder
        saveButton.setOnClickListener(
            ParentalPinClickListener(prefs, pinInput, confirmPin, messageLabel, this, statusLabel, description, pinInputLabel, saveButton)
        )

        // Bouton annuler
        cancelButton.setOnClickListener(ClickDispatcher(8, this))

        // Focus sur annuler d'abord
        cancelButton.requestFocus()
    }

    companion object {

        @JvmStatic
        fun applyParentalState(
            statusLabel: TextView,
            dialogFragment: ParentalControlDialogFragment,
            description: TextView,
            pinInputLabel: TextView,
            confirmPin: EditText,
            saveButton: Button,
            pinInput: EditText,
            messageLabel: TextView,
            isEnabled: Boolean
        ) {
            // When enabled, only the single PIN field stays visible and the button offers to
            // disable. When disabled, the confirm label and field appear and the button offers to
            // enable.
            if (isEnabled) {
                statusLabel.text = dialogFragment.getString(R.string.parental_status_enabled)
                // The colors are packed ARGB ints written as signed decimals.
                statusLabel.setTextColor(-11751600)
                description.text = dialogFragment.getString(R.string.parental_desc_enabled)
                pinInputLabel.visibility = View.GONE
                confirmPin.visibility = View.GONE
                saveButton.text = dialogFragment.getString(R.string.parental_btn_disable)
            } else {
                statusLabel.text = dialogFragment.getString(R.string.parental_status_disabled)
                statusLabel.setTextColor(-26624)
                description.text = dialogFragment.getString(R.string.parental_desc_disabled)
                pinInputLabel.visibility = View.VISIBLE
                confirmPin.visibility = View.VISIBLE
                saveButton.text = dialogFragment.getString(R.string.parental_btn_enable)
            }
            // Both fields are cleared in either state, and the message is hidden until a listener
            // shows it.
            pinInput.text.clear()
            confirmPin.text.clear()
            messageLabel.visibility = View.GONE
        }
    }
}
