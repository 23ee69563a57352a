/*
 * Writes the current time into a clock label, then re-posts itself on the owner's main handler
 * every 1000 ms, so it keeps ticking until it is removed from that handler. The owner must match
 * the kind: a HomeFragment for 10 and an IJKPlayerActivity otherwise, or the cast throws.
 */
package tasks

import com.quanenor.app.presentation.home.HomeFragment
import com.quanenor.app.presentation.player.IJKPlayerActivity
import java.util.Date

/** kind 10: the Home clock and date; any other kind: the ijkplayer overlay clock. Re-posts itself every second. */
class ClockTicker(private val kind: Int, private val owner: Any) : Runnable {
    override fun run() {
        val now = Date()
        when (kind) {
            10 -> {
                val fragment = owner as HomeFragment
                fragment.topClock.text = fragment.timeFormat.format(now)
                // dateLabel may be null, in which case only the clock is updated.
                fragment.dateLabel?.text = fragment.dateFormat.format(now)
                // Each tick schedules the next 1000 ms after this run, so the interval is never
                // shorter than a second.
                fragment.mainHandler.postDelayed(this, 1000)
            }
            else -> {
                val activity = owner as IJKPlayerActivity
                activity.overlayClock.text = activity.clockFormat.format(now)
                activity.mainHandler.postDelayed(this, 1000)
            }
        }
    }
}
