package app.presentation.binding

import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.quanenor.app.R
import com.quanenor.app.presentation.multiscreen.MultiScreenActivity
import com.quanenor.app.presentation.series.SeriesDetailFragment

// kind 0: season tab of SeriesDetailFragment; otherwise a player cell of MultiScreenActivity
internal class TabFocusListener(
    private val tabOrActivity: KeyEvent.Callback,
    private val index: Int,
    private val fragmentOrCell: Any,
    private val kind: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                val tv = view as TextView
                tabOrActivity as TextView
                tv.setBackgroundColor(
                    tabOrActivity.resources.getColor(
                        if (hasFocus) R.color.colorPrimary else {
                            // On losing focus, the selected season stays primary and the other
                            // tabs return to card_bg.
                            if (index == (fragmentOrCell as SeriesDetailFragment).selectedSeason) R.color.colorPrimary else R.color.card_bg
                        },
                        null
                    )
                )
            }
            else -> {
                // In this branch fragmentOrCell is the cell's view and tabOrActivity is the activity.
                val out = fragmentOrCell as View
                if (hasFocus) {
                    val activity = tabOrActivity as MultiScreenActivity
                    // Set before the loops, because the second loop reads audioScreen to choose
                    // each limit.
                    activity.audioScreen = index
                    out.setBackgroundResource(R.drawable.bg_cell_focused)
                    // Both loops index players up to screenCount, so players must have at least
                    // that many slots. Null slots are skipped.
                    val count = activity.screenCount
                    val players = activity.players
                    // Only the focused cell plays sound
                    for (i in 0 until count) {
                        val player = players[i]
                        if (player != null) {
                            // The focused cell plays at full volume and every other player is
                            // muted.
                            player.volume = if (i == index) 1f else 0f
                        }
                    }
                    // The focused cell gets a higher video size limit
                    val count2 = activity.screenCount
                    for (i in 0 until count2) {
                        val player = players[i]
                        if (player != null) {
                            val isFocused = i == activity.audioScreen
                            // The focused cell is capped at 854x480 and the others at 640x360.
                            // Both are about 16:9, since 854/480 ≈ 1.78.
                            val maxH = if (isFocused) 480 else 360
                            val maxW = if (isFocused) 854 else 640
                            val params = player.trackSelectionParameters
                            // Built from the current parameters, so only the max video size
                            // changes and other settings carry over.
                            player.trackSelectionParameters =
                                params.buildUpon().setMaxVideoSize(maxW, maxH).build()
                        }
                    }
                } else {
                    // Losing focus only clears the background. Volumes and limits stay until
                    // another cell gains focus.
                    out.setBackgroundColor(Color.TRANSPARENT)
                }
            }
        }
    }
}
