/*
 * Tells a RecyclerView's DiffUtil which old and new entries are the same item and whether their
 * content changed, picking the model type to cast to from the integer kind. One instance serves
 * one item type, and kind must match the list's real element type or the casts throw
 * ClassCastException.
 */
package app.presentation.binding

import androidx.recyclerview.widget.DiffUtil
import app.livetv.GroupWithCount
import com.quanenor.app.domain.model.Channel
import com.quanenor.app.domain.model.EpgProgram
import com.quanenor.app.domain.model.Episode
import com.quanenor.app.domain.model.Movie
import com.quanenor.app.domain.model.Serie

// kind selects the item type: 0 episode, 1 serie, 2 channel, 3 EPG program, 4 group, any other movie
class ItemDiffCallback<T : Any>(val kind: Int) : DiffUtil.ItemCallback<T>() {
    /**
     * Identity check: ids for most types, but groups match by name.
     */
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = when (kind) {
        0 -> (oldItem as Episode).id == (newItem as Episode).id
        1 -> (oldItem as Serie).id == (newItem as Serie).id
        2 -> (oldItem as Channel).id == (newItem as Channel).id
        3 -> (oldItem as EpgProgram).id == (newItem as EpgProgram).id
        4 -> (oldItem as GroupWithCount).name == (newItem as GroupWithCount).name
        else -> (oldItem as Movie).id == (newItem as Movie).id
    }

    /**
     * DiffUtil calls this only after areItemsTheSame returned true; it relies on each model's
     * equals.
     */
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = when (kind) {
        0 -> (oldItem as Episode) == (newItem as Episode)
        1 -> (oldItem as Serie) == (newItem as Serie)
        2 -> (oldItem as Channel) == (newItem as Channel)
        3 -> (oldItem as EpgProgram) == (newItem as EpgProgram)
        4 -> (oldItem as GroupWithCount) == (newItem as GroupWithCount)
        else -> (oldItem as Movie) == (newItem as Movie)
    }
}
