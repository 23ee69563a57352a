package app.movies

import android.widget.TextView
import a2.o_2
import V1.x_2
import V1.z_2
import com.quanenor.app.data.local.database.ChannelDao
import com.quanenor.app.presentation.movies.MovieDetailFragment
import kotlin.jvm.internal.Ref

class LoadFavoriteStateTask(val statusView: TextView, val dao: ChannelDao, val fragment: MovieDetailFragment, val channelId: String, val favoriteFlag: Ref.BooleanRef) : suspend (x_2) -> Unit {
    override suspend fun invoke(scope: x_2) {
        val entity = dao.getById(channelId)
        // A missing row counts as not favorite. The flag is set before the button update so the
        // button reads the current value.
        val favorite = entity?.isFavorite ?: false
        favoriteFlag.element = favorite
        // Update the button on the main dispatcher
        z_2.m(o_2.a) {
            MovieDetailFragment.updateFavoriteButton(statusView, favoriteFlag, fragment)
        }
    }
}
