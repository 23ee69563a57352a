/*
 * Each strategy button gets its own instance, with its mode fixed at construction. A click
 * resolves the localized label and hands it, with a fixed key, the preferences and the fragment,
 * to saveStrategy. Any mode other than 0 or 1 selects high_quality.
 */
package app.actions

import android.content.SharedPreferences
import android.view.View
import com.quanenor.app.R
import com.quanenor.app.presentation.settings.StreamingStrategyDialogFragment

/**
 * Selects a streaming strategy: 0 = low latency, 1 = balanced, any other = high quality.
 */
class StreamingStrategyClickListener(private val fragment: StreamingStrategyDialogFragment, private val prefs: SharedPreferences, private val mode: Int) : View.OnClickListener {

	override fun onClick(v: View) {
		when (mode) {
			0 -> {
    // The label is read from fragment resources at click time, so the fragment must still be
    // attached.
    val label = fragment.getString(R.string.strategy_low_latency)
    StreamingStrategyDialogFragment.saveStrategy(prefs, fragment, "low_latency", label)
}
			1 -> {
    val label = fragment.getString(R.string.strategy_balanced)
    StreamingStrategyDialogFragment.saveStrategy(prefs, fragment, "balanced", label)
}
			else -> {
    val label = fragment.getString(R.string.strategy_high_quality)
    StreamingStrategyDialogFragment.saveStrategy(prefs, fragment, "high_quality", label)
}
		}
	}
}
