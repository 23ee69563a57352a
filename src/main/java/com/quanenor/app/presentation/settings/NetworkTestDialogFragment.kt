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
import kotlinx.coroutines.launch
import utils.StreamUtils

/**
 * Runs the network test as soon as the view exists and lets the user run it again. Results go into
 * the six value views listed below.
 */
class NetworkTestDialogFragment : DialogFragment() {

    override fun getTheme(): Int {
        return 2132083400
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(2131624002, container, false)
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

        val leftPing = view.findViewById<TextView>(2131428021)
        val leftGoogle = view.findViewById<TextView>(2131428028)
        val leftHttp = view.findViewById<TextView>(2131428022)
        val leftDownload = view.findViewById<TextView>(2131428020)
        val leftUpload = view.findViewById<TextView>(2131428019)
        val rightStorage = view.findViewById<TextView>(2131428024)
        val progressBar = view.findViewById<ProgressBar>(2131428025)
        val speedtestButton = view.findViewById<Button>(2131427492)
        val closeButton = view.findViewById<Button>(2131427491)
        val labelPing = view.findViewById<TextView>(2131428027)
        val labelDownload = view.findViewById<TextView>(2131428026)
        val labelGoogle = view.findViewById<TextView>(2131428030)
        val labelUpload = view.findViewById<TextView>(2131428029)
        val labelHttp = view.findViewById<TextView>(2131428023)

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
