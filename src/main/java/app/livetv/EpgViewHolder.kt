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
    val rowView: View = view.findViewById(R.id.epg_row)
    val titleText: TextView = view.findViewById(R.id.epg_title)
    val subtitleText: TextView = view.findViewById(R.id.epg_time)
    val startTimeText: TextView = view.findViewById(R.id.epg_start)
    val endTimeText: TextView = view.findViewById(R.id.epg_end)
    val durationText: TextView = view.findViewById(R.id.epg_remaining)
    /**
     * SimpleDateFormat is not thread-safe, so each holder keeps its own instances, in the device
     * locale.
     */
    val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Full timestamp pattern; "HH" is the 24-hour clock.
     */
    val dateTimeFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
}
