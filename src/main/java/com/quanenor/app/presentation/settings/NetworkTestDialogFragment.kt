package com.quanenor.app.presentation.settings

import app.actions.ClickDispatcher
import app.actions.NetworkTestRunner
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

/**
 * Runs the network test as soon as the view exists and lets the user run it again. Results go into
 * the six value views listed below.
 */
class NetworkTestDialogFragment : DialogFragment() {

    override fun getTheme(): Int {
        return R.style.Theme_QuaneNor_Panel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_network_test, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            if (StreamUtils.tvMode == true) (520 * resources.displayMetrics.density).toInt() else ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val leftPing = view.findViewById<TextView>(R.id.nt_connection_status)
        val leftGoogle = view.findViewById<TextView>(R.id.nt_connection_type)
        val leftHttp = view.findViewById<TextView>(R.id.nt_jitter)
        val leftDownload = view.findViewById<TextView>(R.id.nt_dns)
        val leftUpload = view.findViewById<TextView>(R.id.nt_http)
        val rightStorage = view.findViewById<TextView>(R.id.nt_xtream)
        val progressBar = view.findViewById<ProgressBar>(R.id.nt_progress)
        val speedtestButton = view.findViewById<Button>(R.id.btn_nt_run)
        val closeButton = view.findViewById<Button>(R.id.btn_nt_close)
        val labelPing = view.findViewById<TextView>(R.id.nt_download)
        val labelDownload = view.findViewById<TextView>(R.id.nt_download_unit)
        val labelGoogle = view.findViewById<TextView>(R.id.nt_upload)
        val labelUpload = view.findViewById<TextView>(R.id.nt_upload_unit)
        val labelHttp = view.findViewById<TextView>(R.id.nt_ping)

        // These six views are reset to "..." together before each run. The labels are reset
        // separately.
        val allTextViews = listOf(leftPing, leftGoogle, leftHttp, leftDownload, leftUpload, rightStorage)

        speedtestButton.setOnClickListener {
            startSpeedTest(speedtestButton, this, allTextViews, labelPing, labelGoogle, labelHttp, labelDownload, labelUpload, progressBar, leftPing, leftGoogle, leftHttp, leftDownload, leftUpload, rightStorage)
        }
        closeButton.setOnClickListener(ClickDispatcher(7, this))
        speedtestButton.requestFocus()
        // The first run starts on open, without waiting for a click.
        startSpeedTest(speedtestButton, this, allTextViews, labelPing, labelGoogle, labelHttp, labelDownload, labelUpload, progressBar, leftPing, leftGoogle, leftHttp, leftDownload, leftUpload, rightStorage)
    }

    companion object {

        // Remet l'affichage a zero puis lance le test dans le scope de la vue
        fun startSpeedTest(
            speedtestButton: Button,
            context: NetworkTestDialogFragment,
            allTextViews: List<TextView>,
            labelPing: TextView,
            labelGoogle: TextView,
            labelHttp: TextView,
            labelDownload: TextView,
            labelUpload: TextView,
            progressBar: ProgressBar,
            leftPing: TextView,
            leftGoogle: TextView,
            leftHttp: TextView,
            leftDownload: TextView,
            leftUpload: TextView,
            rightStorage: TextView
        ) {
            for (tv in allTextViews) {
                tv.text = "..."
                // -1 is the ARGB int 0xFFFFFFFF, opaque white. It also clears any color left by an
                // earlier run.
                tv.setTextColor(-1)
            }
            labelPing.text = "--"
            labelPing.setTextColor(-1)
            labelGoogle.text = "--"
            labelGoogle.setTextColor(-1)
            labelHttp.text = "--"
            labelHttp.setTextColor(-1)
            labelDownload.text = "Mbps"
            labelUpload.text = "Mbps"
            progressBar.progress = 0
            // No line here enables the button again. The runner receives it.
            speedtestButton.isEnabled = false
            // The coroutine is tied to the view lifecycle. It is cancelled when the view is
            // destroyed rather than writing into detached views.
            context.viewLifecycleOwner.lifecycleScope.launch {
                NetworkTestRunner(progressBar, context, leftPing, leftGoogle, leftHttp, leftDownload, leftUpload, rightStorage, labelHttp, labelPing, labelGoogle, speedtestButton, labelDownload).runTests()
            }
        }
    }
}
