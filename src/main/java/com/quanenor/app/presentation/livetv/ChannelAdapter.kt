/*
 * Lists channels in a RecyclerView, diffing submitted lists by channel id and then by full
 * equality. Each bound row shows a number taken from its position, the name, a live badge worked
 * out from the stream URL, a coloured quality badge from ChannelClassifier.detectQuality, and a
 * logo loaded with Coil or a fallback drawable. Clicks pass the channel to the caller, and focus
 * scales the row slightly and marks it selected.
 */
package com.quanenor.app.presentation.livetv

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.dispose
import coil.request.ImageRequest
import com.quanenor.app.R
import com.quanenor.app.core.utils.ChannelClassifier
import com.quanenor.app.domain.model.Channel

class ChannelAdapter(
    private val onChannelClick: (Channel) -> Unit
) : ListAdapter<Channel, ChannelAdapter.ChannelViewHolder>(ChannelDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_channel, parent, false)
        return ChannelViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = getItem(position)
        // The shown number is the list position plus one, so it follows the row's place in the
        // current list, not the channel.
        holder.bind(channel, position + 1)
    }

    private class ChannelDiffCallback : DiffUtil.ItemCallback<Channel>() {
        /**
         * Rows are matched by id so DiffUtil can move or update a row instead of recreating it;
         * full equality then decides whether it needs rebinding.
         */
        override fun areItemsTheSame(oldItem: Channel, newItem: Channel): Boolean =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Channel, newItem: Channel): Boolean =
            oldItem == newItem
    }

    inner class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val numberText: TextView = itemView.findViewById(R.id.channel_number)
        private val logoImage: ImageView = itemView.findViewById(R.id.channel_logo)
        private val nameText: TextView = itemView.findViewById(R.id.channel_name)
        private val qualityBadge: TextView = itemView.findViewById(R.id.quality_badge)
        private val liveBadge: TextView = itemView.findViewById(R.id.live_badge)

        fun bind(channel: Channel, number: Int) {
            // Número
            numberText.text = number.toString()

            // Nombre
            nameText.text = channel.name

            // Badge LIVE: solo los .mp4 que no son /live/ ni .ts no son live
            val isLive = channel.streamUrl.contains("/live/") ||
                channel.streamUrl.contains(".ts") ||
                !channel.streamUrl.contains(".mp4")
            // Worked example: a URL containing .mp4 but neither /live/ nor .ts gives false and
            // hides the badge; a URL without .mp4, or with /live/ even when it ends in .mp4, shows
            // it.
            liveBadge.visibility = if (isLive) View.VISIBLE else View.GONE

            // Badge de calidad
            val quality = ChannelClassifier.detectQuality(channel.name)
            // An empty string from detectQuality means no quality was found, so the badge is
            // hidden.
            if (quality.isNotEmpty()) {
                qualityBadge.text = quality
                qualityBadge.visibility = View.VISIBLE
                // Color según calidad
                val bgColor = when (quality) {
                    "HD" -> Color.parseColor("#2196F3")
                    "FHD" -> Color.parseColor("#4CAF50")
                    "4K" -> Color.parseColor("#FFD700")
                    else -> Color.parseColor("#9E9E9E")
                }
                // An existing GradientDrawable background is recoloured in place so its shape is
                // kept; any other background is replaced by a new rounded drawable, which later
                // binds then recolour.
                val bg = qualityBadge.background
                if (bg is GradientDrawable) {
                    bg.setColor(bgColor)
                } else {
                    val newBg = GradientDrawable().apply {
                        setColor(bgColor)
                        cornerRadius = 6f
                    }
                    qualityBadge.background = newBg
                }
            } else {
                qualityBadge.visibility = View.GONE
            }

            // Logo del canal
            if (channel.logoUrl.isNotEmpty()) {
                logoImage.visibility = View.VISIBLE
                // The request targets logoImage, and a failed load shows the banner_tv drawable.
                val imageLoader = Coil.imageLoader(logoImage.context)
                val request = ImageRequest.Builder(logoImage.context)
                    .data(channel.logoUrl)
                    .target(logoImage)
                    .crossfade(true)
                    .error(R.drawable.banner_tv)
                    .build()
                imageLoader.enqueue(request)
            } else {
                // Without a logo URL, a load still running for this recycled view is cancelled and
                // the fallback image replaces the previous bind's logo. Both branches force the
                // view visible.
                logoImage.visibility = View.VISIBLE
                logoImage.dispose()
                logoImage.setImageResource(R.drawable.banner_tv)
            }

            // Click
            itemView.setOnClickListener {
                onChannelClick(channel)
            }

            // Focus styling - scale animation
            itemView.isFocusable = true
            itemView.isFocusableInTouchMode = true
            // The listener is set at every bind, replacing the earlier one; isSelected mirrors
            // focus on each change.
            itemView.setOnFocusChangeListener { v, hasFocus ->
                v.animate()
                    .scaleX(if (hasFocus) 1.02f else 1f)
                    .scaleY(if (hasFocus) 1.02f else 1f)
                    .setDuration(100)
                    .start()
                v.isSelected = hasFocus
            }
        }
    }
}
