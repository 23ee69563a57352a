package app.multiscreen

import app.actions.ItemAdapter
import app.presentation.handlers.MultiActionLambda
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.presentation.multiscreen.MultiScreenActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// loads channels and categories for the multiscreen activity
suspend fun loadChannels(activity: MultiScreenActivity) {
    val db = AppDatabase.getInstance(activity)
    // read live channels from local db, then fall back to all channels
    activity.allChannels = db.channelDao().getChannelsByType("LIVE").filter { it.streamUrl.isNotEmpty() }
    // Falls back to every channel only when no live channel has a stream URL.
    if (activity.allChannels.isEmpty()) {
        activity.allChannels = db.channelDao().getAllChannels().filter { it.streamUrl.isNotEmpty() }
    }
    // store sorted unique group titles
    activity.categories = activity.allChannels
        .map { it.groupTitle }
        .distinct()
        .sortedBy { it.lowercase() }
    // update ui from main thread
    withContext(Dispatchers.Main) {
        // Groups are case-sensitively distinct, so "News" and "news" both appear; only their order
        // ignores case.
        activity.categoriesRv.adapter =
            ItemAdapter(
                activity.categories,
                MultiActionLambda(3, activity) as Function1<*, *>
            )
    }
}
