/*
 * Shows either a list of episodes or a list of EPG programs in a RecyclerView, with the mode fixed
 * by which constructor is used. Each bind fills the row's views and attaches a fresh ClickListener
 * and focus listener; the ClickListener hands the clicked item back to the callback stored here.
 * EPG rows are styled as current, past or upcoming by comparing their parsed start and end times
 * with the time of binding.
 */
package app.presentation.binding

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.livetv.EpgViewHolder
import app.livetv.LiveTvChannelAction
import app.livetv.TextColorFocusListener
import com.quanenor.app.R
import com.quanenor.app.domain.model.EpgProgram
import com.quanenor.app.domain.model.Episode
import java.util.Date

/**
 * Items are held as Any, so each item must match the mode: Episode for the episode constructor and
 * EpgProgram for the other.
 */
class ContentAdapter : ListAdapter<Any, RecyclerView.ViewHolder> {
    /**
     * Set once by the constructor; both onCreateViewHolder and onBindViewHolder read this field
     * and ignore the viewType argument that RecyclerView passes.
     */
    val viewType: Int
    /**
     * Typed (Nothing) -> Unit so it can hold a callback for either item type; ClickListener casts
     * it back to (Episode) -> Unit or (EpgProgram) -> Unit.
     */
    val callback: (Nothing) -> Unit

    constructor(c: EpisodeClickHandler) : super(ItemDiffCallback(0)) {
        viewType = 0
        callback = c
    }

    constructor(c: LiveTvChannelAction) : super(ItemDiffCallback(3)) {
        viewType = 1
        callback = c
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (this.viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false)
                return EpisodeViewHolder(this, view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_epg_program, parent, false)
                return EpgViewHolder(this, view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (this.viewType) {
            0 -> {
                val episodeHolder = holder as EpisodeViewHolder
                val episode = getItem(position) as Episode

                // For episodeNumber 3 the label reads "E3".
                val prefixedNumber = "E" + episode.episodeNumber
                episodeHolder.episodeNumberText.text = prefixedNumber
                episodeHolder.titleText.text = episode.title

                val duration = if (episode.duration.isNotEmpty()) episode.duration else ""
                episodeHolder.durationText.text = duration

                episodeHolder.itemView.isFocusable = true
                episodeHolder.itemView.isFocusableInTouchMode = true

                // A new listener is made on every bind and replaces the previous one, so a
                // recycled row always reports its current episode.
                val clickListener = ClickListener(episodeHolder.adapter, 0, episode)
                episodeHolder.itemView.setOnClickListener(clickListener)

                val focusListener = FocusListener(0, episodeHolder)
                episodeHolder.itemView.setOnFocusChangeListener(focusListener)
            }
            else -> {
                val epgHolder = holder as EpgViewHolder
                val program = getItem(position) as EpgProgram

                // The time is read once per bind, so a row keeps its current or past style until
                // it is bound again.
                val now = Date()
                val dateFormat = epgHolder.dateTimeFormat

                var startTime: Date? = null
                try {
                    // A start or end that fails to parse stays null instead of stopping the bind.
                    startTime = dateFormat.parse(program.start)
                } catch (e: Exception) {
                    // ignore
                }

                var endTime: Date? = null
                try {
                    endTime = dateFormat.parse(program.end)
                } catch (e: Exception) {
                    // ignore
                }

                // Current needs both times parsed and the time of binding strictly between them;
                // past needs only a parsed end. With 20:00 to 21:00, binding at 20:30 gives
                // current and binding at 21:10 gives past; if the end does not parse, the row gets
                // the upcoming style.
                val isCurrent =
                    startTime != null && endTime != null && now.after(startTime) && now.before(endTime)
                val isPast = endTime != null && now.after(endTime)

                val timeFormat = epgHolder.timeFormat
                val startStr = startTime?.let { timeFormat.format(it) } ?: ""
                val endStr = endTime?.let { timeFormat.format(it) } ?: ""
                // Start and end go on two lines; a time that did not parse leaves its line blank.
                val timeText = "$startStr\n$endStr"

                epgHolder.startTimeText.text = timeText

                val title = program.title
                val displayTitle = title.ifEmpty {
                    epgHolder.itemView.context.getString(R.string.epg_no_title)
                }
                epgHolder.titleText.text = displayTitle

                val description = program.description
                if (description.isNotEmpty()) {
                    epgHolder.descriptionText.text = description
                    epgHolder.descriptionText.visibility = View.VISIBLE
                } else {
                    epgHolder.descriptionText.visibility = View.GONE
                }

                val endTimeText = epgHolder.endTimeText
                val durationText = epgHolder.durationText
                val rowView = epgHolder.rowView

                // Every branch sets background, text colors, both visibilities and alpha, because
                // recycled holders would otherwise keep the style of the row they showed before.
                when {
                    isCurrent -> {
                        rowView.setBackgroundColor(Color.parseColor("#E50914"))
                        epgHolder.titleText.setTextColor(Color.WHITE)
                        epgHolder.startTimeText.setTextColor(Color.WHITE)
                        durationText.visibility = View.VISIBLE
                        endTimeText.visibility = View.GONE
                        epgHolder.itemView.alpha = 1.0f
                    }
                    isPast -> {
                        rowView.setBackgroundColor(Color.parseColor("#444455"))
                        epgHolder.titleText.setTextColor(Color.parseColor("#888899"))
                        epgHolder.startTimeText.setTextColor(Color.parseColor("#666677"))
                        durationText.visibility = View.GONE
                        endTimeText.visibility = View.VISIBLE
                        epgHolder.itemView.alpha = 0.7f
                    }
                    else -> {
                        rowView.setBackgroundColor(Color.parseColor("#2A2A3A"))
                        epgHolder.titleText.setTextColor(Color.parseColor("#CCCCDD"))
                        epgHolder.startTimeText.setTextColor(Color.parseColor("#8888AA"))
                        durationText.visibility = View.GONE
                        endTimeText.visibility = View.GONE
                        epgHolder.itemView.alpha = 1.0f
                    }
                }

                val clickListener = ClickListener(epgHolder.adapter, 4, program)
                epgHolder.itemView.setOnClickListener(clickListener)

                // The focus listener gets the same current and past flags so it can restyle the
                // row to match when focus changes.
                val focusListener = TextColorFocusListener(epgHolder, isCurrent, isPast)
                epgHolder.itemView.setOnFocusChangeListener(focusListener)
            }
        }
    }
}
