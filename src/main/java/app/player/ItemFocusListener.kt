/*
 * Colors a list entry's text when its focus changes. Focus takes priority. When focus leaves, the
 * entry gets the selected color if isSelected finds the item matches the creating screen's current
 * selection, and the default color otherwise. The variant decides how the item is cast and which
 * activity field it is compared with. If the item or activity does not fit the variant, the casts
 * throw.
 */
package app.player

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.quanenor.app.presentation.player.IJKPlayerActivity
import com.quanenor.app.presentation.player.PlayerActivity
import com.quanenor.app.presentation.player.VLCPlayerActivity

class ItemFocusListener(
    private val item: Any,
    private val activity: FragmentActivity,
    private val variant: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) { if (hasFocus) (v as TextView).setTextColor(0xFFFF8800.toInt()) else if (isSelected()) (v as TextView).setTextColor(0xFFFF4444.toInt()) else (v as TextView).setTextColor(0xFFCCCCCC.toInt()) }

    // Compares the item with the current selection of the player screen that created this listener
    private fun isSelected(): Boolean = when (variant) {
        0 -> (item as ChannelInfo).channelId == (activity as IJKPlayerActivity).currentChannelId
        // Only variant 1 treats the item as a group name String rather than a ChannelInfo, and
        // matches it against selectedGroup.
        1 -> (item as String) == (activity as PlayerActivity).selectedGroup
        2 -> (item as ChannelInfo).channelId == (activity as PlayerActivity).channelId
        else -> (item as ChannelInfo).channelId == (activity as VLCPlayerActivity).channelId
    }
}
