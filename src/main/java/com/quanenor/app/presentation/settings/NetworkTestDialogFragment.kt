/*
 * Runs a network diagnostic and speed test inside a dialog. onViewCreated collects the result
 * views and wires the run button to startSpeedTest. It also calls startSpeedTest once directly, so
 * a run begins as soon as the view is created. startSpeedTest resets every result view, disables
 * the run button and launches NetworkTestRunner.runTests in the view lifecycle scope. That
 * coroutine is cancelled when the dialog's view is destroyed.
 */
package com.quanenor.app.presentation.settings

import app.actions.ClickDispatcher
import app.actions.NetworkTestRunner
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.quanenor.app.R
import kotlinx.coroutines.launch
import utils.StreamUtils

class NetworkTestDialogFragment : DialogFragment() {

    override fun getTheme(): Int {
        return R.style.Theme_QuaneNor_Panel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_network_test, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The width is 520 dp in pixels in TV mode, for example 1040 px at density 2.0, and full
        // width otherwise.
        dialog?.window?.setLayout(
            if (StreamUtils.tvMode == true) (520 * resources.displayMetrics.density).toInt() else ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val connectionStatus = view.findViewById<TextView>(R.id.nt_connection_status)
        val connectionType = view.findViewById<TextView>(R.id.nt_connection_type)
        // pingText is bound to the nt_jitter view and googleText to nt_dns. The runner receives
        // them in this order, after connectionType.
        val pingText = view.findViewById<TextView>(R.id.nt_jitter)
        val googleText = view.findViewById<TextView>(R.id.nt_dns)
        val httpText = view.findViewById<TextView>(R.id.nt_http)
        val xtreamText = view.findViewById<TextView>(R.id.nt_xtream)
        val progressBar = view.findViewById<ProgressBar>(R.id.nt_progress)
        val speedtestButton = view.findViewById<Button>(R.id.btn_nt_run)
        val closeButton = view.findViewById<Button>(R.id.btn_nt_close)
        val downloadText = view.findViewById<TextView>(R.id.nt_download)
        val downloadUnitText = view.findViewById<TextView>(R.id.nt_download_unit)
        val uploadText = view.findViewById<TextView>(R.id.nt_upload)
        val uploadUnitText = view.findViewById<TextView>(R.id.nt_upload_unit)
        val pingAverageText = view.findViewById<TextView>(R.id.nt_ping)

        // This list holds only the six diagnostic rows, which reset to "...". The three speed
        // figures are reset separately to "--".
        val allTextViews = listOf(connectionStatus, connectionType, pingText, googleText, httpText, xtreamText)

        // Each click passes the same views again, so a manual run and the automatic run reset
        // exactly the same fields.
        speedtestButton.setOnClickListener {
            startSpeedTest(speedtestButton, this, allTextViews, downloadText, uploadText, pingAverageText, downloadUnitText, uploadUnitText, progressBar, connectionStatus, connectionType, pingText, googleText, httpText, xtreamText)
        }
        closeButton.setOnClickListener(ClickDispatcher(7, this))
        speedtestButton.requestFocus()
        // This automatic first run happens after the button has taken focus and its listener is
        // set.
        startSpeedTest(speedtestButton, this, allTextViews, downloadText, uploadText, pingAverageText, downloadUnitText, uploadUnitText, progressBar, connectionStatus, connectionType, pingText, googleText, httpText, xtreamText)
    }

    /**
     * Everything a run needs is passed in as arguments. The only fragment state read is
     * viewLifecycleOwner.
     */
    companion object {

        // Remet l'affichage a zero puis lance le test dans le scope de la vue
        fun startSpeedTest(
            speedtestButton: Button,
            fragment: NetworkTestDialogFragment,
            allTextViews: List<TextView>,
            downloadText: TextView,
            uploadText: TextView,
            pingAverageText: TextView,
            downloadUnitText: TextView,
            uploadUnitText: TextView,
            progressBar: ProgressBar,
            connectionStatus: TextView,
            connectionType: TextView,
            pingText: TextView,
            googleText: TextView,
            httpText: TextView,
            xtreamText: TextView
        ) {
            // Each run starts from a clean display whatever the previous run left behind.
            for (tv in allTextViews) {
                tv.text = "..."
                // Opaque white also clears any color left by an earlier run.
                tv.setTextColor(Color.WHITE)
            }
            downloadText.text = "--"
            downloadText.setTextColor(Color.WHITE)
            uploadText.text = "--"
            uploadText.setTextColor(Color.WHITE)
            pingAverageText.text = "--"
            pingAverageText.setTextColor(Color.WHITE)
            // Both units go back to Mbps before each run. The runner receives downloadUnitText but
            // not uploadUnitText.
            downloadUnitText.text = "Mbps"
            uploadUnitText.text = "Mbps"
            progressBar.progress = 0
            // A disabled button ignores clicks, so no second run can start from it while this one
            // is active. Nothing in this file enables the button again.
            speedtestButton.isEnabled = false
            // viewLifecycleOwner exists only while the fragment has a view, which holds both when
            // this is called from onViewCreated and from a button click.
            fragment.viewLifecycleOwner.lifecycleScope.launch {
                NetworkTestRunner(progressBar, fragment, connectionStatus, connectionType, pingText, googleText, httpText, xtreamText, pingAverageText, downloadText, uploadText, speedtestButton, downloadUnitText).runTests()
            }
        }
    }
}
