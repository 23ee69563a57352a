/*
 * Backs three different lists with one adapter whose mode is fixed by the public constructor used:
 * 0 for categories, 1 for favorite channels and 2 for playlist profiles. Both onCreateViewHolder
 * and onBindViewHolder branch on that stored mode, and each branch casts the untyped items to the
 * element type of its mode. Callers replace items with a new list and then notify. host keeps the
 * second constructor argument, which is the dialog fragment in category mode and the long-click
 * handler in the other two.
 */
package app.actions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.favorites.ui.FavoriteClickHandler
import app.playlist.PlaylistSelectionHandler
import app.presentation.binding.ClickListener
import app.presentation.binding.FocusListener
import app.presentation.binding.LongClickHandler
import app.presentation.handlers.MultiActionLambda
import app.playlist.ProfileViewHolder
import utils.StreamUtils
import coil.load
import com.quanenor.app.R
import com.quanenor.app.data.local.database.ChannelEntity
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.presentation.settings.CategoriesDialogFragment
import java.util.regex.Pattern

// ─────────────────────────────────────────────────────────────────────────────
// Adapter multi-tipo
// ─────────────────────────────────────────────────────────────────────────────

class MultiTypeAdapter private constructor(
    private val viewType: Int,
    val clickCallback: Function1<*, *>,
    val host: Any,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * In playlist mode the long-click handler is kept as host.
     */
    constructor(onClick: PlaylistSelectionHandler, onLongClick: PlaylistSelectionHandler) : this(2, onClick, onLongClick)

    constructor(onClick: FavoriteClickHandler, onLongClick: FavoriteClickHandler) : this(1, onClick, onLongClick)

    /**
     * The arguments swap places here: the item-click lambda becomes clickCallback and the fragment
     * becomes host, which the click listener and the binding later cast back.
     */
    constructor(fragment: CategoriesDialogFragment, onItemClick: MultiActionLambda) : this(0, onItemClick, fragment)

    /**
     * The elements must match the mode: CategoryItem, ChannelEntity or PlaylistEntity; any other
     * type throws ClassCastException during binding.
     */
    var items: List<Any> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                val h = holder as CategoryViewHolder
                val item = items[position] as CategoryItem
                // Locked comes first, so an item that is both visible and locked shows the lock
                // icon.
                h.iconView.text = when {
                    item.locked  -> "🔒"
                    item.visible -> "✅"
                    else           -> "❌"
                }
                h.nameView.text = item.name
                // Full opacity only when the item is visible and not locked; a visible but locked
                // item gets 0.4 for the name and 0.3 for the count.
                h.nameView.alpha = if (item.visible && !item.locked) 1.0f else 0.4f
                h.countView.text = "(${item.count})"
                h.countView.alpha = if (item.visible && !item.locked) 0.7f else 0.3f
                // The else branch must hide the view, because holders are recycled and a row that
                // was locked before would keep its lock.
                if (item.locked) {
                    h.lockView.text = "🔒"
                    h.lockView.visibility = View.VISIBLE
                } else {
                    h.lockView.visibility = View.GONE
                }

                val adapterRef = h.adapter
                // Listeners are rebuilt on each bind so they hold the item now at this position,
                // not the one from an earlier bind.
                h.itemView.setOnClickListener(ItemActionListener(item, h, adapterRef, 0))

                val frag = adapterRef.host as CategoriesDialogFragment
                h.itemView.setOnLongClickListener(LongClickHandler(h, /* mode = */ 1, frag))
                h.itemView.setOnFocusChangeListener(FocusScaleListener(/* mode = */ 3))

                // DPAD-izq/der intercambia la categoría con el vecino.
                h.itemView.setOnKeyListener(CategoryKeyListener(frag, h))
            }
            1 -> {
                val h       = holder as app.favorites.ui.FavoriteViewHolder
                val channel = items[position] as ChannelEntity

                // Strips a leading pipe-wrapped tag, then a leading number: "|ES| 101 News"
                // becomes "101 News" and then "News".
                val cleanTitle = channel.name
                    .replace(Pattern.compile("^\\|[^|]+\\|\\s*").toRegex(), "")
                    .replace(Pattern.compile("^\\d+\\s+").toRegex(), "")
                    .trim().toString()
                h.titleView.text    = cleanTitle
                h.subtitleView.text = channel.groupTitle
                h.container.visibility = View.VISIBLE

                val imageView = h.thumbnail
                // An empty logo URL sets the default image directly; otherwise Coil loads the URL
                // and uses the same image as placeholder and on error.
                if (channel.logoUrl.isNotEmpty()) {
                    imageView.load(channel.logoUrl) {
                        crossfade(true)
                        placeholder(R.drawable.ic_default_image)
                        error(R.drawable.ic_default_image)
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_default_image)
                }

                // A null tvMode counts as not a TV, so no focus listener is set.
                if (StreamUtils.tvMode ?: false) {
                    h.itemView.setOnFocusChangeListener(FocusListener(7, h))
                }
                h.itemView.setOnClickListener(ClickListener(this, 3, channel))
                h.itemView.setOnLongClickListener(LongClickHandler(this, 2, channel))
            }
            else -> {
                val h      = holder as ProfileViewHolder
                val entity = items[position] as PlaylistEntity
                // An empty name shows "Playlist"; the subtitle is the same resource string on
                // every row.
                h.titleView.text    = if (entity.name.isEmpty()) "Playlist" else entity.name
                h.subtitleView.text = h.itemView.context.getString(R.string.profile_channels_count)
                // The match is exact and case-sensitive, so "xtream" falls to the last branch and
                // shows the folder icon with the raw type.
                when (entity.type) {
                    "XTREAM" -> { h.statusView.text = "📺"; h.detailView.text = "XTREAM"  }
                    "STALKER" -> { h.statusView.text = "📡"; h.detailView.text = "STALKER" }
                    "M3U"     -> { h.statusView.text = "🎵"; h.detailView.text = "M3U"     }
                    else      -> { h.statusView.text = "📁"; h.detailView.text = entity.type }
                }

                // h.adapter is this adapter, since the holder is built with this in
                // onCreateViewHolder.
                val adapterRef = h.adapter
                h.itemView.setOnClickListener(ClickListener(adapterRef, 9, entity))
                h.itemView.setOnLongClickListener(LongClickHandler(adapterRef, 5, entity))
                h.itemView.setOnFocusChangeListener(FocusListener(12, h))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The parameter is ignored; getItemViewType is not overridden, so it is always 0, and the
        // stored mode decides the layout.
        return when (this.viewType) {
            0 -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_category_visibility, parent, false)
                CategoryViewHolder(this, v)
            }
            1 -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_favorite_channel, parent, false)
                // This holder keeps no adapter reference, so its binding passes this directly to
                // its listeners.
                app.favorites.ui.FavoriteViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_profile, parent, false)
                ProfileViewHolder(this, v)
            }
        }
    }

}
