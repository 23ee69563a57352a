/*
 * Binds one channel row per list item. Each bind cleans the displayed name and shows any leading
 * channel number on its own. It loads the logo with Coil over a placeholder, picks a quality badge
 * from keywords in the raw name, and shows a star or LIVE badge. Click and long-click are routed
 * through ItemActionListener and LongClickHandler, with this adapter as the handler. Focus goes
 * through TvItemFocusListener. selectedPosition is the only adapter state that binding reads.
 */
package app.livetv

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.actions.ItemActionListener
import app.presentation.binding.ItemDiffCallback
import app.presentation.binding.LongClickHandler

import coil.dispose
import coil.imageLoader
import coil.request.ImageRequest

import com.quanenor.app.R
import com.quanenor.app.domain.model.Channel

import java.util.regex.Pattern

class ChannelAdapter(
    val onChannelClick: (Channel) -> Unit,
    val onChannelLongClick: (Channel) -> Unit,
    val onChannelDoubleClick: (Channel) -> Unit,
) : ListAdapter<Channel, RecyclerView.ViewHolder>(ItemDiffCallback(2)) {
    /**
     * -1 never equals a bound position, so no row is marked selected. The value is read only
     * during bind, so a change shows once the affected rows are bound again.
     */
    var selectedPosition = -1
    var focusedPosition = -1
    var lastClickTime: Long = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ChannelViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false))
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ChannelViewHolder
        val channel = getItem(position)
        val isSelected = position == selectedPosition
        // Strip a leading "|PREFIX| " tag from the name
        val cleanName = Pattern.compile("^\\|[^|]+\\|\\s*").matcher(channel.name).replaceAll("")
        // Example: "|UK| 101 BBC One HD" becomes "101 BBC One HD" after the tag is stripped, and
        // this matcher captures "101". Whitespace must follow the digits, so a name made only of
        // digits yields no number.
        val numberMatcher = Pattern.compile("^(\\d+)\\s").matcher(cleanName)
        val channelNumber = if (numberMatcher.find()) numberMatcher.group(1) else ""
        val numberText = channelNumber.takeIf { channelNumber.isNotEmpty() } ?: ""
        holder.channelNumberText.text = numberText
        // GONE rather than INVISIBLE, so a row without a number leaves no empty gap for it.
        holder.channelNumberText.visibility = if (channelNumber.isNotEmpty()) View.VISIBLE else View.GONE
        // Strips the tag again from the raw name, then removes the leading digits and all the
        // whitespace after them, so the example above shows "BBC One HD".
        val finalName = Pattern.compile("^\\d+\\s+")
            .matcher(Pattern.compile("^\\|[^|]+\\|\\s*").matcher(channel.name).replaceAll(""))
            .replaceAll("")
        holder.channelNameText.text = finalName.trim()
        holder.groupText.text = channel.groupTitle
        // Cancels any logo request still pending on this recycled holder and resets it to the
        // placeholder first, so an earlier channel's image does not land on this row. An empty
        // logo URL keeps the placeholder.
        holder.logoImage.dispose()
        holder.logoImage.setImageResource(R.drawable.ic_channel_placeholder)
        if (channel.logoUrl.isNotEmpty()) {
            val imageLoader = holder.logoImage.context.imageLoader
            val request = ImageRequest.Builder(holder.logoImage.context)
                .data(channel.logoUrl)
                .target(holder.logoImage)
                .crossfade(true)
                .placeholder(R.drawable.ic_channel_placeholder)
                .error(R.drawable.ic_channel_placeholder)
                .build()
            imageLoader.enqueue(request)
        }

        var qualityLabel = ""
        // Keywords are tested on the raw name, tag included, in this order: 4K/UHD, FHD, HD, SD.
        // "Movies UHD" gives 4K even though it ends in HD. "BBC FHD" gives FHD before the HD test
        // can match. "Sky HD" gives HD, "News SD" gives SD, and a name with none of these hides
        // the badge.
        if (channel.name.contains("4K", ignoreCase = true) || channel.name.contains("UHD", ignoreCase = true)) {
            qualityLabel = "4K"
        } else if (channel.name.contains("FHD", ignoreCase = true)) {
            qualityLabel = "FHD"
        } else if (channel.name.contains(" HD", ignoreCase = true) || channel.name.endsWith("HD", ignoreCase = true)) {
            qualityLabel = "HD"
        } else if (channel.name.contains(" SD", ignoreCase = true)) {
            qualityLabel = "SD"
        }

        if (!qualityLabel.isEmpty()) {
            var qualityColor: Int
            holder.qualityBadge.text = qualityLabel
            // SD reaches the else branch, so it gets the remaining colour.
            when (qualityLabel) {
                "4K" -> qualityColor = Color.parseColor("#9B59B6")
                "HD" -> qualityColor = Color.parseColor("#2980B9")
                "FHD" -> qualityColor = Color.parseColor("#27AE60")
                else -> qualityColor = Color.parseColor("#7F8C8D")
            }

            holder.qualityBadge.backgroundTintList = ColorStateList.valueOf(qualityColor)
            holder.qualityBadge.visibility = View.VISIBLE
        } else {
            holder.qualityBadge.visibility = View.GONE
        }

        // The badge is visible in both cases; only its text changes between a star for favorites
        // and LIVE.
        if (channel.isFavorite) {
            holder.liveBadge.text = "⭐"
            holder.liveBadge.visibility = View.VISIBLE
        } else {
            holder.liveBadge.text = "LIVE"
            holder.liveBadge.visibility = View.VISIBLE
        }

        val handler = holder.adapter
        holder.itemView.isSelected = isSelected
        holder.itemView.isFocusable = true
        holder.itemView.isFocusableInTouchMode = true
        // Listeners are reset on every bind so that a recycled holder reports the channel now
        // bound, not the one it showed before.
        holder.itemView.setOnClickListener(ItemActionListener(holder, handler, channel, 2))
        holder.itemView.setOnLongClickListener(LongClickHandler(handler, 3, channel))
        // The focus listener gets this bind's selection state, captured when the row is bound.
        holder.itemView.setOnFocusChangeListener(TvItemFocusListener(holder, isSelected, 0))
    }
}
