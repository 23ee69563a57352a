/*
 * Handles a tap on one tab of a tab row on the IJK player screen. It refills a list container with
 * the entries stored under the tab's key, records that key in a shared Ref, and colors the tapped
 * tab as selected. Tabs built with the same Ref see each other's choice, so other listeners
 * reading that Ref follow the latest tab.
 */
package app.player

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.quanenor.app.presentation.player.IJKPlayerActivity
import kotlin.jvm.internal.Ref

class TrackTabClickListener private constructor(
    private val action: Int,
    private val activity: IJKPlayerActivity,
    private val container: LinearLayout,
    private val tracksByKey: LinkedHashMap<String, out List<Any>>,
    private val key: String,
    private val selectedKey: Ref.ObjectRef<String>,
    private val tabRow: LinearLayout,
    private val tabLabel: TextView
) : View.OnClickListener {

    /**
     * Action 0: map values are index lists, which onClick passes to fillChannelsByIndex.
     */
    constructor(
        activity: IJKPlayerActivity,
        container: LinearLayout,
        tracksByKey: LinkedHashMap<String, MutableList<Int>>,
        key: String,
        selectedKey: Ref.ObjectRef<String>,
        tabRow: LinearLayout,
        tabLabel: TextView
    ) : this(0, activity, container, tracksByKey, key, selectedKey, tabRow, tabLabel)

    /**
     * Action 1: map values are ChannelInfo lists for fillChannelEntries. In this overload
     * selectedKey and key come first.
     */
    constructor(
        selectedKey: Ref.ObjectRef<String>,
        key: String,
        activity: IJKPlayerActivity,
        container: LinearLayout,
        tracksByKey: LinkedHashMap<String, List<ChannelInfo>>,
        tabRow: LinearLayout,
        tabLabel: TextView
    ) : this(1, activity, container, tracksByKey, key, selectedKey, tabRow, tabLabel)

    /**
     * Action 1 stores the key before fillChannelEntries runs, while action 0 stores it after
     * fillChannelsByIndex. An unknown key shows an empty list. Recoloring starts at child 1, so child 0
     * and non-TextView children keep their color.
     */
    override fun onClick(v: View) { if (action == 0) { activity.fillChannelsByIndex(container, tracksByKey[key] as List<Int>? ?: emptyList()); selectedKey.element = key } else { selectedKey.element = key; activity.fillChannelEntries(container, tracksByKey[key] as List<ChannelInfo>? ?: emptyList()) }; for(i in 1 until tabRow.childCount) { (tabRow.getChildAt(i) as? TextView)?.setTextColor(0xFFCCCCCC.toInt()) }; tabLabel.setTextColor(0xFFFF4444.toInt()) }
}
