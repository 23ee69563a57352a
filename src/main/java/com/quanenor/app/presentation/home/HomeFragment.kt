/*
 * Builds the home screen from a TV or mobile layout chosen by StreamUtils.tvMode. It binds cards
 * and buttons to HomeClickListener instances that differ only by an integer code, and starts a
 * clock on mainHandler. Count collectors run as coroutines in the view lifecycle scope, and the
 * total one runs only on TV. A one-shot preference can start a playlist sync whose progress
 * appears through showStatus. The clock, the overlay timers and onDestroyView all share
 * mainHandler.
 */
package com.quanenor.app.presentation.home

import androidx.lifecycle.ViewModelProvider

import app.actions.DispatchRunnable
import app.actions.FocusScaleListener

import home.HomeClickListener
import app.data.queries.HomeViewModel
import app.data.queries.LiveCountCollector
import app.data.queries.MoviesCountCollector
import home.OverlayDismissRunnable
import app.data.queries.runPlaylistSync
import app.data.queries.SeriesCountCollector
import app.data.queries.TotalCountCollector

import tasks.ClockTicker

import utils.StreamUtils

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.quanenor.app.R

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HomeFragment : Fragment() {

    lateinit var viewModel: HomeViewModel
    lateinit var topClock: TextView
    // Elementos solo en TV
    var dateLabel: TextView? = null
    private var playlistLabel: TextView? = null
    /**
     * Assigned only in the TV branch; null on mobile.
     */
    var channelText: TextView? = null
    /**
     * Assigned in onViewCreated for both layouts before any collector is launched.
     */
    lateinit var liveCount: TextView
    lateinit var moviesCount: TextView
    lateinit var seriesCount: TextView
    // Elementos comunes a TV y móvil
    private lateinit var titleText: TextView
    private lateinit var subtitleText: TextView
    private lateinit var footerText: TextView

    /**
     * Runs posted work on the UI thread; clockTicker and the overlay timers all queue here, so one
     * removeCallbacksAndMessages(null) clears all of them.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * HH is the 24-hour clock, so 2 pm shows as 14:00; both formats follow the device locale.
     */
    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    val dateFormat = SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault())
    /**
     * Built once per fragment instance and posted to mainHandler from onViewCreated in both
     * layouts.
     */
    val clockTicker = ClockTicker(10, this)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // A null tvMode picks the mobile layout; onViewCreated repeats the same test to bind the
        // matching views.
        val isTV = StreamUtils.tvMode ?: false
        return inflater.inflate(
            if (isTV) R.layout.fragment_home_tv else R.layout.fragment_home_mobile,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses this fragment's own ViewModelStore, so the same HomeViewModel is returned across a
        // configuration change while the fragment lives.
        viewModel = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)[HomeViewModel::class.java]

        // Elementos comunes a TV y móvil
        titleText        = view.findViewById(R.id.home_title)
        subtitleText     = view.findViewById(R.id.home_subtitle)
        footerText       = view.findViewById(R.id.home_footer)
        liveCount        = view.findViewById(R.id.live_count)
        moviesCount      = view.findViewById(R.id.movies_count)
        seriesCount      = view.findViewById(R.id.series_count)

        // Both layouts must contain these card ids, because a missing one makes the
        // setOnClickListener call below throw.
        val liveCard = view.findViewById<FrameLayout>(R.id.card_live)
        val moviesCard = view.findViewById<FrameLayout>(R.id.card_movies)
        val seriesCard = view.findViewById<FrameLayout>(R.id.card_series)

        // Each listener gets the fragment and a distinct code, so cards and buttons share one
        // listener class.
        liveCard.setOnClickListener(HomeClickListener(this, 0))
        moviesCard.setOnClickListener(HomeClickListener(this, 6))
        seriesCard.setOnClickListener(HomeClickListener(this, 7))

        val isTV = StreamUtils.tvMode ?: false

        if (isTV) {
            // Elementos exclusivos de TV
            topClock       = view.findViewById(R.id.top_clock)
            dateLabel      = view.findViewById(R.id.top_date)
            playlistLabel  = view.findViewById(R.id.playlist_label)
            channelText    = view.findViewById(R.id.channel_total)

            val moviesBtn = view.findViewById<TextView>(R.id.btn_movies)
            val seriesBtn = view.findViewById<TextView>(R.id.btn_series)
            val tvBtn     = view.findViewById<TextView>(R.id.btn_live_tv)
            val settingsBtn = view.findViewById<TextView>(R.id.btn_settings)
            val searchBtn = view.findViewById<TextView>(R.id.btn_search)
            val favoritesBtn = view.findViewById<TextView>(R.id.btn_favorites)
            val demoBtn   = view.findViewById<TextView>(R.id.btn_demo)

            // One Date feeds both labels so time and date agree; post runs the ticker after the
            // current message, not inline.
            val date = Date()
            topClock.text = timeFormat.format(date)
            dateLabel?.text = dateFormat.format(date)
            mainHandler.post(clockTicker)

            val prefs = requireContext().getSharedPreferences("shine_player_prefs", android.content.Context.MODE_PRIVATE)
            // getString may return null, so the fallback keeps playlistName non-null; an empty
            // name selects the no-playlist text.
            val playlistName = prefs.getString("active_playlist_name", "") ?: ""
            playlistLabel?.text = if (playlistName.isNotEmpty()) getString(R.string.home_active_playlist, playlistName) else getString(R.string.home_no_playlist)

            moviesBtn.setOnClickListener(HomeClickListener(this, 8))
            seriesBtn.setOnClickListener(HomeClickListener(this, 9))
            tvBtn.setOnClickListener(HomeClickListener(this, 10))
            demoBtn.setOnClickListener(HomeClickListener(this, 11))
            searchBtn.setOnClickListener(HomeClickListener(this, 12))
            favoritesBtn.setOnClickListener(HomeClickListener(this, 13))
            settingsBtn.setOnClickListener(HomeClickListener(this, 14))

            // One listener instance serves all three cards; the sidebar listener is set on only
            // four of the seven buttons, not search, favourites or settings.
            val scaleListener = FocusScaleListener(9)
            liveCard.onFocusChangeListener = scaleListener
            moviesCard.onFocusChangeListener = scaleListener
            seriesCard.onFocusChangeListener = scaleListener
            val sidebarScale = FocusScaleListener(10)
            moviesBtn.onFocusChangeListener   = sidebarScale
            seriesBtn.onFocusChangeListener   = sidebarScale
            tvBtn.onFocusChangeListener       = sidebarScale
            demoBtn.onFocusChangeListener     = sidebarScale

            viewLifecycleOwner.lifecycleScope.launch { TotalCountCollector(this@HomeFragment)() }

            // Gives D-pad focus a starting point on the live card.
            liveCard.requestFocus()
        } else {
            // On mobile, dateLabel, playlistLabel and channelText stay null.
            topClock = view.findViewById(R.id.top_clock)
            topClock.text = timeFormat.format(Date())
            mainHandler.post(clockTicker)
            // The mobile layout binds five buttons with codes 1 to 5 and has no settings button.
            view.findViewById<TextView>(R.id.btn_favorites).setOnClickListener(HomeClickListener(this, 1))
            view.findViewById<TextView>(R.id.btn_demo).setOnClickListener(HomeClickListener(this, 2))
            view.findViewById<TextView>(R.id.btn_quick_search).setOnClickListener(HomeClickListener(this, 3))
            view.findViewById<TextView>(R.id.btn_series).setOnClickListener(HomeClickListener(this, 4))
            view.findViewById<TextView>(R.id.btn_live_tv).setOnClickListener(HomeClickListener(this, 5))
        }

        // Each count runs in its own coroutine, so each suspends independently of the others, and
        // all are cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { LiveCountCollector(this@HomeFragment)() }
        viewLifecycleOwner.lifecycleScope.launch { MoviesCountCollector(this@HomeFragment)() }
        viewLifecycleOwner.lifecycleScope.launch { SeriesCountCollector(this@HomeFragment)() }

        // Recarga única pedida mediante la preferencia auto_refresh_on_start
        val prefs = requireContext().getSharedPreferences(
            "shine_player_prefs", android.content.Context.MODE_PRIVATE
        )
        if (prefs.getBoolean("auto_refresh_on_start", false)) {
            // The flag is reset before the sync starts; apply writes to disk asynchronously but
            // updates the in-memory value at once, so a recreated view reads false.
            prefs.edit().putBoolean("auto_refresh_on_start", false).apply()
            refreshPlaylist()
        }
    }

    private fun refreshPlaylist() {
        val prefs = requireContext().getSharedPreferences("shine_player_prefs", android.content.Context.MODE_PRIVATE)
        // -1 is the default when no id is stored; any negative id shows the warning overlay and
        // returns without syncing.
        val playlistId = prefs.getLong("active_playlist_id", -1L)

        if (playlistId < 0L) {
            showStatus(true, "\u26a0\ufe0f", getString(R.string.no_active_playlist_title), getString(R.string.no_active_playlist_message))
            return
        }

        // Passing true schedules the hide on a timer, whether or not runPlaylistSync has finished.
        showStatus(true, "\ud83d\udd04", getString(R.string.syncing_playlist_title), getString(R.string.syncing_playlist_message))

        // runPlaylistSync gets the fragment, prefs and id, and is cancelled with the view
        // lifecycle.
        viewLifecycleOwner.lifecycleScope.launch { runPlaylistSync(this@HomeFragment, prefs, playlistId) }
    }

    // Muestra el overlay de estado; con autoHide se programa su cierre a los 3,5 s.
    fun showStatus(autoHide: Boolean = true, icon: String, title: String, msg: String) {
        // Without a view, such as after onDestroyView, the call does nothing.
        val v = view ?: return
        val overlay = v.findViewById<FrameLayout>(R.id.status_overlay)
        val iconView  = v.findViewById<TextView>(R.id.status_icon)
        val titleView = v.findViewById<TextView>(R.id.status_title)
        val msgView   = v.findViewById<TextView>(R.id.status_message)
        iconView.text  = icon
        titleView.text = title
        msgView.text   = msg
        overlay.visibility = View.VISIBLE
        // Fades in only from a mostly hidden state: alpha 0.2 restarts from 0 and rises to 1 over
        // 300 ms, while alpha 0.8 is left as it is.
        if (overlay.alpha < 0.5f) {
            overlay.alpha = 0f
            overlay.animate().alpha(1f).setDuration(300).start()
        }
        // Limpiar callbacks anteriores
        mainHandler.removeCallbacksAndMessages(null)
        // Because the earlier callbacks were just cleared, repeated calls do not stack hide
        // timers, and the last call's timers win.
        if (autoHide) {
            mainHandler.postDelayed(OverlayDismissRunnable(overlay, 0), 3500)
            // Fires 500 ms after the overlay dismiss runnable, at 4000 ms.
            mainHandler.postDelayed(DispatchRunnable(17, this), 4000)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // mainHandler outlives the view, so pending clock and overlay runnables are removed here
        // to keep them from running against destroyed views.
        mainHandler.removeCallbacksAndMessages(null)
    }
}
