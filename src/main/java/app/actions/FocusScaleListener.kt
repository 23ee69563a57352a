/*
 * Gives focus feedback in a style fixed at construction by mode. Most modes animate the view's
 * scale up to a factor on focus and back to 1.0 when focus is lost. Mode 2 swaps between two
 * button drawables, and mode 3 sets a background color that is cleared to transparent on focus
 * loss. Any other value recolors a TextView background; ItemAdapter passes 13, which lands in that
 * fallback.
 */
package app.actions

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.quanenor.app.R

/**
 * Focus feedback; [mode] selects the scale factor or background used.
 */
class FocusScaleListener(private val mode: Int) : View.OnFocusChangeListener {

	override fun onFocusChange(v: View, hasFocus: Boolean) {
		when (mode) {
			// Modes 0, 1, 7 and 11 are identical: a 5% enlargement over 150 ms, so a focused 200
			// px wide view renders 210 px wide.
			0 -> v.animate().scaleX(if (hasFocus) 1.05f else 1.0f).scaleY(if (hasFocus) 1.05f else 1.0f).setDuration(150).start()
			1 -> v.animate().scaleX(if (hasFocus) 1.05f else 1.0f).scaleY(if (hasFocus) 1.05f else 1.0f).setDuration(150).start()
			// Mode 2 and the fallback branch cast to TextView, so any other view type given those
			// modes fails the cast.
			2 -> (v as TextView).setBackgroundResource(if (hasFocus) R.drawable.btn_primary_focused else R.drawable.btn_primary)
			3 -> v.setBackgroundColor(if (hasFocus) 0x44FFFFFF else Color.TRANSPARENT)
			4 -> v.animate().scaleX(if (hasFocus) 1.03f else 1.0f).scaleY(if (hasFocus) 1.03f else 1.0f).setDuration(150).start()
			5 -> v.animate().scaleX(if (hasFocus) 1.03f else 1.0f).scaleY(if (hasFocus) 1.03f else 1.0f).setDuration(150).start()
			6 -> v.animate().scaleX(if (hasFocus) 1.03f else 1.0f).scaleY(if (hasFocus) 1.03f else 1.0f).setDuration(150).start()
			7 -> v.animate().scaleX(if (hasFocus) 1.05f else 1.0f).scaleY(if (hasFocus) 1.05f else 1.0f).setDuration(150).start()
			8 -> v.animate().scaleX(if (hasFocus) 1.08f else 1.0f).scaleY(if (hasFocus) 1.08f else 1.0f).setDuration(150).start()
			// Mode 9 is the only one animating over 200 ms; all other scale modes use 150 ms.
			9 -> v.animate().scaleX(if (hasFocus) 1.06f else 1.0f).scaleY(if (hasFocus) 1.06f else 1.0f).setDuration(200).start()
			10 -> v.animate().scaleX(if (hasFocus) 1.08f else 1.0f).scaleY(if (hasFocus) 1.08f else 1.0f).setDuration(150).start()
			11 -> v.animate().scaleX(if (hasFocus) 1.05f else 1.0f).scaleY(if (hasFocus) 1.05f else 1.0f).setDuration(150).start()
			12 -> v.animate().scaleX(if (hasFocus) 1.04f else 1.0f).scaleY(if (hasFocus) 1.04f else 1.0f).setDuration(150).start()
			else -> (v as TextView).setBackgroundColor(
               Color.parseColor(if (hasFocus) "#E50914" else "#1A1A1A"))
		}
	}
}
