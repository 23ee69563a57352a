/*
 * Reads every LIVE group and its LIVE channels from the local database, maps each channel to
 * ChannelInfo, and stores the result in store.allGroups as one map.
 */
package app.livetv

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.presentation.livetv.LiveTvFragment
import com.quanenor.app.presentation.player.PlayerChannelStore
import app.player.ChannelInfo

class ChannelGroupLoader(
    private val fragment: LiveTvFragment,
    private val store: PlayerChannelStore
) {
    suspend fun load() {
        val ctx = fragment.requireContext()
        val db = AppDatabase.getDatabase(ctx)
        val groups = db.channelDao().getGroupsByType("LIVE")
        // A linked map keeps the groups in the order the DAO returns them.
        val result = linkedMapOf<String, List<ChannelInfo>>()
        for (g in groups) {
            val entities = db.channelDao().getChannelsByTypeAndGroup("LIVE", g)
            result[g] = entities.map { ChannelInfo(it.id, it.name, it.streamUrl, it.groupTitle) }
        }
        store.allGroups = result
    }
}
