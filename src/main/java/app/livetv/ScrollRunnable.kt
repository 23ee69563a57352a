/*
 * Scrolls the fragment's group list when target is 0, and its channel list for any other value, to
 * the position stored at construction.
 */
package app.livetv

import com.quanenor.app.presentation.livetv.LiveTvFragment

class ScrollRunnable(
    private val fragment: LiveTvFragment,
    private val position: Int,
    private val target: Int, // 0 = groupList, otherwise channelList
) : Runnable {
    override fun run() {
        if (target == 0) fragment.groupList.scrollToPosition(position)
        else fragment.channelList.scrollToPosition(position)
    }
}
