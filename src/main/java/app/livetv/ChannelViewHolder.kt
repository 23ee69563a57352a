/*
 * Holds the view references of one item_channel row, looked up once when the holder is created, so
 * binding does not search the layout again. It also keeps its ChannelAdapter, which the adapter's
 * bind passes to the click and long-click listeners as their handler. @JvmField exposes the views
 * as plain fields.
 */
package app.livetv

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanenor.app.R

class ChannelViewHolder(val adapter: ChannelAdapter, view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val channelNumberText: TextView = view.findViewById(R.id.channel_number)
    @JvmField val logoImage: ImageView = view.findViewById(R.id.channel_logo)
    @JvmField val channelNameText: TextView = view.findViewById(R.id.channel_name)
    @JvmField val groupText: TextView = view.findViewById(R.id.channel_group)
    @JvmField val qualityBadge: TextView = view.findViewById(R.id.quality_badge)
    @JvmField val liveBadge: TextView = view.findViewById(R.id.live_badge)
}
