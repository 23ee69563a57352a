/*
 * Caches the views of one EPG row together with two date formatters that every bind of this holder
 * can reuse. Both formatters use the default locale read when the holder is created.
 * SimpleDateFormat keeps mutable state, so each instance should only be used on the thread that
 * binds the holder.
 */
package app.livetv

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.presentation.binding.ContentAdapter

import com.quanenor.app.R

import java.text.SimpleDateFormat
import java.util.Locale

class EpgViewHolder(
    val adapter: ContentAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {
    @JvmField val rowView: View = view.findViewById(R.id.epg_row)
    @JvmField val titleText: TextView = view.findViewById(R.id.epg_title)
    @JvmField val subtitleText: TextView = view.findViewById(R.id.epg_time)
    @JvmField val startTimeText: TextView = view.findViewById(R.id.epg_start)
    @JvmField val endTimeText: TextView = view.findViewById(R.id.epg_end)
    @JvmField val durationText: TextView = view.findViewById(R.id.epg_remaining)
    val descriptionText: TextView = view.findViewById(R.id.epg_description)
    val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    val dateTimeFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
}
