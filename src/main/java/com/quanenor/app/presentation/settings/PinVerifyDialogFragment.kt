package com.quanenor.app.presentation.settings

import app.actions.ClickDispatcher
import app.actions.ClickHandler
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import utils.StreamUtils

/**
 * Asks for the stored parental PIN. The comparison happens in the submit listener, which receives
 * the stored value.
 */
class PinVerifyDialogFragment : DialogFragment() {

    var onVerified: (() -> Any?)? = null

    override fun getTheme(): Int {
        return 2132083400
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(2131624004, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Tablets use a fixed width of 380 dp.
        dialog?.window?.setLayout(
            if (StreamUtils.tvMode == true) (380 * resources.displayMetrics.density).toInt() else ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val prefs = requireContext().getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
        // A missing or null PIN becomes an empty string. It is read only once, so a PIN changed
        // while this dialog is open is not seen.
        val storedPin = prefs.getString("parental_pin", "") ?: ""

        val pinInput = view.findViewById<EditText>(2131428109)
        val messageLabel = view.findViewById<TextView>(2131428108)
        val submitButton = view.findViewById<Button>(2131427497)
        val cancelButton = view.findViewById<Button>(2131427496)

        // Verifier le PIN
        submitButton.setOnClickListener(ClickHandler(pinInput, messageLabel, this, storedPin, 0))

        cancelButton.setOnClickListener(ClickDispatcher(9, this))

        // Focus
        pinInput.requestFocus()
    }
}
