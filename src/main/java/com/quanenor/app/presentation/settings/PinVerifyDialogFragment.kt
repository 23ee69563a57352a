/*
 * Asks for the parental PIN in a dialog. onVerified is an optional callback that a caller can
 * attach. onViewCreated reads the stored PIN once and gives it, together with the input, the
 * message view and this fragment, to a ClickHandler on the submit button. The cancel button gets
 * its own ClickDispatcher.
 */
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
import com.quanenor.app.R
import utils.StreamUtils

class PinVerifyDialogFragment : DialogFragment() {

    /**
     * This is null until a caller assigns it. Its Any? result type accepts a lambda that returns
     * anything.
     */
    var onVerified: (() -> Any?)? = null

    override fun getTheme(): Int {
        return R.style.Theme_QuaneNor_Panel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_pin_verify, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The width is 380 dp in pixels in TV mode and full width otherwise.
        dialog?.window?.setLayout(
            if (StreamUtils.tvMode == true) (380 * resources.displayMetrics.density).toInt() else ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val prefs = requireContext().getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
        // The elvis operator also turns a stored null into an empty string. storedPin is therefore
        // never null, and it is empty when no PIN has been saved.
        val storedPin = prefs.getString("parental_pin", "") ?: ""

        val pinInput = view.findViewById<EditText>(R.id.pin_verify_input)
        val messageLabel = view.findViewById<TextView>(R.id.pin_verify_message)
        val submitButton = view.findViewById<Button>(R.id.btn_pin_submit)
        val cancelButton = view.findViewById<Button>(R.id.btn_pin_cancel)

        // Verifier le PIN
        submitButton.setOnClickListener(ClickHandler(pinInput, messageLabel, this, storedPin, 0))

        cancelButton.setOnClickListener(ClickDispatcher(9, this))

        // Focus
        pinInput.requestFocus()
    }
}
