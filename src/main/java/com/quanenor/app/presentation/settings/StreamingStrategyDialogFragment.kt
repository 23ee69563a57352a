/*
 * Lets the user pick one of three streaming strategies, stored under streaming_strategy in shared
 * preferences. All three option tiles share one FocusScaleListener, and each gets its own
 * StreamingStrategyClickListener carrying the preferences and the index 0, 1 or 2. saveStrategy in
 * the companion writes the chosen key, shows a toast with the label and a check mark, and
 * dismisses the dialog. When the dialog opens, focus goes to the tile that matches the saved
 * value.
 */
package com.quanenor.app.presentation.settings

import app.actions.ClickDispatcher
import app.actions.FocusScaleListener
import app.actions.StreamingStrategyClickListener
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.quanenor.app.R
import utils.StreamUtils

class StreamingStrategyDialogFragment : DialogFragment() {

    override fun getTheme(): Int {
        return R.style.Theme_QuaneNor_Panel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_streaming_strategy, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The width is 480 dp in pixels in TV mode and full width otherwise.
        dialog?.window?.setLayout(
            if (StreamUtils.tvMode == true) (480 * resources.displayMetrics.density).toInt() else ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val prefs = requireContext().getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)

        val optionLowLatency = view.findViewById<FrameLayout>(R.id.strategy_low_latency_option)
        val optionBalanced = view.findViewById<FrameLayout>(R.id.strategy_balanced_option)
        val optionHighQuality = view.findViewById<FrameLayout>(R.id.strategy_high_quality_option)
        val closeButton = view.findViewById<Button>(R.id.btn_strategy_close)

        // Focus scale listener
        val focusScale = FocusScaleListener(7)
        optionLowLatency.setOnFocusChangeListener(focusScale)
        optionBalanced.setOnFocusChangeListener(focusScale)
        optionHighQuality.setOnFocusChangeListener(focusScale)

        // Click listeners
        optionLowLatency.setOnClickListener(StreamingStrategyClickListener(this, prefs, 0))
        optionBalanced.setOnClickListener(StreamingStrategyClickListener(this, prefs, 1))
        optionHighQuality.setOnClickListener(StreamingStrategyClickListener(this, prefs, 2))
        closeButton.setOnClickListener(ClickDispatcher(10, this))

        // Focus sur l'option actuelle
        val current = prefs.getString("streaming_strategy", "balanced")
        when (current) {
            "low_latency" -> optionLowLatency.requestFocus()
            "high_quality" -> optionHighQuality.requestFocus()
            else -> optionBalanced.requestFocus()
        }
    }

    companion object {

        /**
         * apply updates the in-memory preferences at once and writes to disk in the background.
         * The toast is created before dismiss, while the fragment is still attached, since
         * requireContext would throw otherwise.
         */
        fun saveStrategy(
            prefs: SharedPreferences,
            fragment: StreamingStrategyDialogFragment,
            strategy: String,
            label: String
        ) {
            prefs.edit().putString("streaming_strategy", strategy).apply()
            Toast.makeText(fragment.requireContext(), "$label ✓", Toast.LENGTH_SHORT).show()
            fragment.dismiss()
        }
    }
}
