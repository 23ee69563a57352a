/*
 * Colors a channel row's text when its focus changes by comparing the row's fixed index with the
 * current index of the creating screen. Focus takes priority. Otherwise the row gets the selected
 * or default color. The variant must match the activity's type, or the cast throws.
 */
package app.player

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.quanenor.app.presentation.player.IJKPlayerActivity
import com.quanenor.app.presentation.player.PlayerActivity

class SelectionFocusListener(
    private val index: Int,
    private val activity: FragmentActivity,
    private val variant: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) { (v as TextView).setTextColor(if (hasFocus) 0xFFFF8800.toInt() else if (index == selectedIndex()) 0xFFFF4444.toInt() else 0xFFCCCCCC.toInt()) }

    // Variant 0 belongs to the IJK player screen, any other to the default player screen
    private fun selectedIndex(): Int = when (variant) {
        0 -> (activity as IJKPlayerActivity).currentIndex
        else -> (activity as PlayerActivity).channelIndex
    }
}
