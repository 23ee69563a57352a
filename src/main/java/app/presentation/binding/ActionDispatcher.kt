/*
 * Routes Leanback item clicks either to an in-place fragment swap or to a player activity launch,
 * chosen by the integer kind fixed at construction. With kind 0, a clicked Episode's stream URL
 * and title become arguments for a new EpisodesFragment, which replaces fragmentContainer through
 * the target SeasonsFragment's parent fragment manager. With any other kind, a clicked
 * DemoStream's URL and title go as extras into an Intent for PlayerActivity, started from the
 * target DemoFragment. Clicks on items of other types do nothing.
 */
package app.presentation.binding

import android.content.Intent
import android.os.Bundle
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.quanenor.app.R
import com.quanenor.app.domain.model.Episode
import com.quanenor.app.presentation.demo.DemoFragment
import com.quanenor.app.presentation.demo.DemoStream
import com.quanenor.app.presentation.player.PlayerActivity
import com.quanenor.app.presentation.series.EpisodesFragment
import com.quanenor.app.presentation.series.SeasonsFragment

/**
 * Shared callback object; [kind] selects the behaviour where one interface serves several uses.
 */
class ActionDispatcher(
    val kind: Int,
    val target: Any
) : OnItemViewClickedListener {

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        when (kind) {
            0 -> {
                if (item is Episode) {
                    val url = item.streamUrl
                    val title = item.title
                    val episodesFragment = EpisodesFragment().apply {
                        arguments = Bundle().apply {
                            putString("stream_url", url)
                            putString("title", title)
                        }
                    }
                    // When kind is 0, target must be a SeasonsFragment, or this cast throws
                    // ClassCastException.
                    val seasonsFragment = target as SeasonsFragment
                    val fragmentManager = seasonsFragment.parentFragmentManager
                    val transaction = fragmentManager.beginTransaction()
                    R.id.fragmentContainer.let {
                        transaction.replace(it, episodesFragment, null)
                    }
                    // Adding the replacement to the back stack lets Back pop it and show the
                    // seasons screen again.
                    transaction.addToBackStack(null)
                    transaction.commit()
                }
            }
            else -> {
                val stream = item as? DemoStream
                if (stream != null) {
                    // Any kind other than 0 needs target to be a DemoFragment; another type throws
                    // here.
                    val owner = target as DemoFragment
                    val intent = Intent(owner.requireContext(), PlayerActivity::class.java).apply {
                        putExtra("stream_url", stream.url)
                        putExtra("stream_title", stream.title)
                    }
                    owner.startActivity(intent)
                }
            }
        }
    }
}
