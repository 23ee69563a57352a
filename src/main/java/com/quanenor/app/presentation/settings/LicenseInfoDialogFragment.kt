/*
 * Shows the current license in a dialog and lets the user enter an activation code. onViewCreated
 * looks up the views by raw IDs and fills them once through populateLicenseInfo. It then gives
 * LicenseActivateClickListener the code input, the message view, the button, this fragment, the
 * context and the same five text views that populateLicenseInfo takes. populateLicenseInfo reads
 * plan, code, expiry and device id from LicenseManager and turns them into labels, a display date
 * and a colored status line. onStart sets the window width to a fixed density-scaled size in TV
 * mode and to full width otherwise.
 */
package com.quanenor.app.presentation.settings

import app.actions.ClickDispatcher
import app.actions.LicenseActivateClickListener
import app.actions.NoOpClickListener
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.quanenor.app.core.license.LicenseManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import utils.StreamUtils

class LicenseInfoDialogFragment : DialogFragment() {

    override fun getTheme(): Int {
        return 2132083400
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(2131623999, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The width is 500 dp converted to pixels, so a density of 2.0 gives 1000 px. Any tvMode
        // value other than true falls back to MATCH_PARENT.
        dialog?.window?.setLayout(
            if (StreamUtils.tvMode == true) (500 * resources.displayMetrics.density).toInt() else ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()
        // The views are found by raw IDs in the inflated layout, and any ID missing from it yields
        // null, which fails at first use.
        val statusText = view.findViewById<TextView>(2131427902)
        val planText = view.findViewById<TextView>(2131427901)
        val codeText = view.findViewById<TextView>(2131427896)
        val expiryText = view.findViewById<TextView>(2131427899)
        val deviceIdText = view.findViewById<TextView>(2131427897)
        val codeInput = view.findViewById<EditText>(2131427900)
        val activateButton = view.findViewById<Button>(2131427894)
        val messageText = view.findViewById<TextView>(2131427893)

        // Remplir les informations actuelles
        populateLicenseInfo(context, statusText, planText, codeText, expiryText, deviceIdText)

        // Bouton activer un code
        activateButton.setOnClickListener(
            LicenseActivateClickListener(codeInput, messageText, activateButton, this, context, statusText, planText, codeText, expiryText, deviceIdText)
        )

        view.setOnClickListener(ClickDispatcher(6, this))
        view.findViewById<View>(2131427898).setOnClickListener(NoOpClickListener())

        // Focus sur l'input code
        codeInput.requestFocus()
    }

    /**
     * Every call reads fresh values from LicenseManager and overwrites all six passed views, so a
     * second call shows whatever is stored at that moment.
     */
    fun populateLicenseInfo(
        context: Context,
        statusText: TextView,
        planText: TextView,
        codeText: TextView,
        expiryText: TextView,
        deviceIdText: TextView
    ) {
        // The four known plan keys map to French labels. An empty plan shows a dash, and any other
        // value is shown exactly as stored.
        val plan = LicenseManager.getLicensePlan(context)
        val code = LicenseManager.getLicenseCode(context)
        val expiry = LicenseManager.getLicenseExpiry(context)

        // Plan
        planText.text = when (plan) {
            "trial" -> "Essai gratuit (7 jours)"
            "annual" -> "Annuel"
            "lifetime" -> "A vie"
            "monthly" -> "Mensuel"
            else -> if (plan.isEmpty()) "—" else plan
        }

        // Code
        codeText.text = if (code.isEmpty()) "—" else code

        // Device ID
        deviceIdText.text = LicenseManager.getDeviceId(context)

        // Expiration et statut
        if (expiry.isNotEmpty()) {
            // Expiry is parsed as year-month-day, a literal T, then the time of day with no zone,
            // read in the device's default time zone. Any exception in this block, including a
            // parse failure, goes to the catch below.
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                val expiryDate = sdf.parse(expiry)
                val displaySdf = SimpleDateFormat("dd/MM/yyyy", Locale.US)
                expiryText.text = displaySdf.format(expiryDate)

                // Calculer jours restants
                val now = Date()
                // The difference in milliseconds becomes whole days through truncation. For
                // example, 36 hours left gives 1 day and 20 hours left gives 0, while a past
                // expiry gives a negative value.
                val diff = expiryDate!!.time - now.time
                val days = TimeUnit.MILLISECONDS.toDays(diff)

                // At least one full day must remain. A trial puts the day count into a format
                // string, and every other plan shows a fixed string.
                if (days > 0) {
                    if (plan == "trial") {
                        statusText.text = getString(2132017501, days.toString())
                        statusText.setTextColor(0xFFFF9800.toInt())
                    } else {
                        statusText.text = getString(2132017500)
                        statusText.setTextColor(0xFF4CAF50.toInt())
                    }
                } else {
                    // Zero or negative days, including the last partial day, counts as expired.
                    statusText.text = "Expiree"
                    statusText.setTextColor(0xFFE50914.toInt())
                }
            } catch (_: Exception) {
                // If parsing fails, the raw expiry string is shown and the status is set exactly
                // as in the non-trial branch above.
                expiryText.text = expiry
                statusText.text = getString(2132017500)
                statusText.setTextColor(0xFF4CAF50.toInt())
            }
        } else {
            // With no expiry stored, both fields show a dash in a neutral color.
            expiryText.text = "—"
            statusText.text = "—"
            statusText.setTextColor(0xFF888888.toInt())
        }
    }
}
