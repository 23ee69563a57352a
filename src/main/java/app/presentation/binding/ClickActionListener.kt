/*
 * Handles clicks for two screens, chosen by which public constructor built the listener. On the
 * player, a click on a group label looks up that group's channel indices, has the activity fill
 * the channel container with them, records the key as selectedGroup and recolors the group's
 * labels. On series detail, a click launches ToggleFavoriteCoroutine with the label, DAO,
 * fragment, key, string and boolean holder. Fields are stored as Any and cast back in onClick, so
 * each branch relies on the types its constructor fixed.
 */
package app.presentation.binding

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.quanenor.app.data.local.database.ChannelDao
import com.quanenor.app.domain.model.Channel
import com.quanenor.app.presentation.player.PlayerActivity
import com.quanenor.app.presentation.series.SeriesDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.Serializable
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref

/**
 * Only the two public constructors reach this one, setting kind to 1 for the player and 0 for
 * series detail; onClick tests only for zero.
 */
class ClickActionListener private constructor(
    val kind: Int,
    val context: Any,
    val container: Any,
    val extra: Serializable,
    val key: String,
    val group: Any,
    val selectedLabel: TextView
) : View.OnClickListener {

    constructor(
        context: PlayerActivity,
        container: LinearLayout,
        extra: LinkedHashMap<String, MutableList<Int>>,
        key: String,
        group: LinearLayout,
        selectedLabel: TextView
    ) : this(1, context, container, extra, key, group, selectedLabel)

    constructor(
        context: SeriesDetailFragment,
        container: ChannelDao,
        key: String,
        extra: String,
        group: Ref.BooleanRef,
        selectedLabel: TextView
    ) : this(0, context, container, extra, key, group, selectedLabel)

    override fun onClick(v: View) {
        if (kind != 0) {
            val channels = extra as LinkedHashMap<String, List<Int>>
            // A key missing from the map gives an empty list, so fillChannelIndices never receives
            // null.
            val listOrNull = channels.get(key)
            val channelList = listOrNull ?: emptyList()
            val playerActivity = context as PlayerActivity
            val channelContainer = container as LinearLayout
            playerActivity.fillChannelIndices(channelContainer, channelList)
            playerActivity.selectedGroup = key
            val parentLayout = group as LinearLayout
            val childCount = parentLayout.getChildCount()
            // The first child is skipped; the other labels are reset before the selected one is highlighted.
            for (buttonIndex in 1 until childCount) {
                val child = parentLayout.getChildAt(buttonIndex)
                val textView = if (child is TextView) child else null
                if (textView != null) {
                    textView.setTextColor(Color.LTGRAY)
                }
            }
            selectedLabel.setTextColor(-48060)
        } else {
            val seriesDetail = context as SeriesDetailFragment
            // The view owner's lifecycleScope cancels the coroutine when the fragment's view is
            // destroyed, and Dispatchers.IO runs the block off the main thread.
            seriesDetail.viewLifecycleOwner.lifecycleScope.launch(
                Dispatchers.IO,
                block = ToggleFavoriteCoroutine(
                    selectedLabel,
                    container as ChannelDao,
                    seriesDetail,
                    key,
                    extra as String,
                    group as Ref.BooleanRef
                )
            )
        }
    }
}
