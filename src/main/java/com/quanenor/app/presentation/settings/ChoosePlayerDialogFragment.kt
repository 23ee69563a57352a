/*
 * Shows a D-pad dialog that picks the player for live TV or VOD streams and stores the choice in
 * the "shine_player_prefs" file under "live_player" or "vod_player". On view creation, the saved
 * value fills one radio mark among five player rows. If nothing is saved, a default that depends
 * on TV mode is used instead. A separate row toggles the "ijk_hardware_decoder" flag. Every player
 * row gets its own ChoosePlayerClickListener that shares the same prefs, key, mark map and label
 * map and differs only by its index, 0 to 4. The companion helpers redraw marks and toggle text,
 * and save a choice with a toast.
 */
package com.quanenor.app.presentation.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import app.actions.ActionInvoker
import app.actions.ChoosePlayerClickListener
import app.actions.ItemActionListener
import com.quanenor.app.R

import utils.StreamUtils

// ════════════════════════════════════════════════════════════════
// Choisir le lecteur (Live TV ou VOD)
// Interface D-pad
// ════════════════════════════════════════════════════════════════
class ChoosePlayerDialogFragment : DialogFragment() {

    /**
     * Missing arguments or a missing "is_vod" flag both give false, so the dialog edits the live
     * player by default.
     */
    private val vodPlayer: Boolean by lazy { ActionInvoker(0, this).invoke() as Boolean }

    override fun getTheme() = R.style.Theme_QuaneNor_Dialog
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_choose_player, container, false)

    override fun onStart() {
        super.onStart()
        val large = StreamUtils.tvMode == true
        // Only a tvMode of exactly true gives a fixed width of 420 dp times density, e.g. 840 px
        // at density 2.0; otherwise the dialog spans the screen width, and the height always fills
        // the screen.
        val w = if (large) (420 * resources.displayMetrics.density).toInt() else ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.setLayout(w, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val prefs = requireContext()
            .getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
        val key   = if (vodPlayer) "vod_player" else "live_player"
        val large = StreamUtils.tvMode == true
        // getString returns a nullable String in Kotlin, so the elvis repeats the default; with
        // nothing saved, a TV gets "ijkplayer" and a phone gets "vlc".
        val saved = prefs.getString(key, if (large) "ijkplayer" else "vlc") ?: if (large) "ijkplayer" else "vlc"

        view.findViewById<TextView>(R.id.dialog_title).text =
            getString(if (vodPlayer) R.string.player_vod_title else R.string.player_live_title)

        val cbIjk  = view.findViewById<TextView>(R.id.cb_ijk)
        val cbExo  = view.findViewById<TextView>(R.id.cb_exo)
        val cbVlc  = view.findViewById<TextView>(R.id.cb_vlc)
        val cbMx   = view.findViewById<TextView>(R.id.cb_mxplayer)
        val cbSys  = view.findViewById<TextView>(R.id.cb_system)

        // Options IJK (IjkPlayer)
        val optHw   = view.findViewById<LinearLayout>(R.id.option_ijk_hardware)
        val cbHw    = view.findViewById<TextView>(R.id.cb_ijk_hardware)
        val btnOk   = view.findViewById<Button>(R.id.btn_close_player)

        // Charger état hardware acceleration
        setToggleState(cbHw, this, prefs.getBoolean("ijk_hardware_decoder", true))

        // Toggle hardware
        optHw.setOnClickListener(ItemActionListener(prefs, this, cbHw, 1))
        optHw.onFocusChangeListener = View.OnFocusChangeListener { v, focused ->
            v.animate().scaleX(if (focused) 1.02f else 1f)
                .scaleY(if (focused) 1.02f else 1f).setDuration(100).start()
        }

        // These keys must match the strings stored under key, since updateRadioMarks compares them
        // by equality; labels uses the same keys for the toast text.
        val options = mapOf(
            "ijkplayer"  to cbIjk,
            "exoplayer"  to cbExo,
            "vlc"        to cbVlc,
            "mxplayer"   to cbMx,
            "system"     to cbSys
        )
        val labels = mapOf(
            "ijkplayer"  to getString(R.string.player_ijkplayer),
            "exoplayer"  to getString(R.string.player_exoplayer),
            "vlc"        to getString(R.string.player_vlc),
            "mxplayer"   to getString(R.string.player_mxplayer),
            "system"     to getString(R.string.player_system)
        )

        // A saved value that is not one of these five keys leaves every row showing an empty mark.
        updateRadioMarks(saved, options)

        // Focus scale D-pad
        val focusListener = View.OnFocusChangeListener { v, focused ->
            v.animate().scaleX(if (focused) 1.02f else 1f)
                .scaleY(if (focused) 1.02f else 1f).setDuration(100).start()
        }
        listOf(R.id.option_ijkplayer, R.id.option_exoplayer,
               R.id.option_vlc, R.id.option_mxplayer, R.id.option_system)
            .forEach { view.findViewById<LinearLayout>(it).onFocusChangeListener = focusListener }

        view.findViewById<LinearLayout>(R.id.option_ijkplayer).setOnClickListener(ChoosePlayerClickListener(prefs, key, this, options, labels, 0))
        view.findViewById<LinearLayout>(R.id.option_exoplayer).setOnClickListener(ChoosePlayerClickListener(prefs, key, this, options, labels, 1))
        view.findViewById<LinearLayout>(R.id.option_vlc).setOnClickListener(ChoosePlayerClickListener(prefs, key, this, options, labels, 2))
        view.findViewById<LinearLayout>(R.id.option_mxplayer).setOnClickListener(ChoosePlayerClickListener(prefs, key, this, options, labels, 3))
        view.findViewById<LinearLayout>(R.id.option_system).setOnClickListener(ChoosePlayerClickListener(prefs, key, this, options, labels, 4))
        // Closing only dismisses; this button writes nothing to prefs itself.
        btnOk.setOnClickListener { dismiss() }

        // Focus starts on the first row whatever the saved choice is.
        view.findViewById<LinearLayout>(R.id.option_ijkplayer).requestFocus()
    }

companion object {
    /**
     * Calls requireContext, so it throws if the fragment is no longer attached.
     */
    fun setToggleState(tv: TextView, fragment: ChoosePlayerDialogFragment, enabled: Boolean) {
        tv.text = if (enabled) "ON" else "OFF"
        tv.setTextColor(fragment.requireContext().getColor(
            if (enabled) android.R.color.holo_green_light else android.R.color.darker_gray))
    }

    /**
     * Every entry is rewritten, so at most one mark is filled; e.g. selected "vlc" gives ◉ on the
     * vlc row and ○ on the other four.
     */
    fun updateRadioMarks(selected: String, cbs: Map<String, TextView>) {
        cbs.forEach { (k, tv) -> tv.text = if (k == selected) "◉" else "○" }
    }

    /**
     * JvmStatic exposes this as a static method on the class for Java callers. If selected has no
     * entry in labels, the toast's format argument is null.
     */
    @JvmStatic
    fun savePlayerChoice(
        prefs: SharedPreferences,
        key: String,
        dialogFragment: ChoosePlayerDialogFragment,
        labels: Map<String, String>,
        cbs: Map<String, TextView>,
        selected: String
    ) {
        // apply() updates the in-memory prefs at once and writes to disk in the background, so the
        // marks and the toast do not wait for the disk.
        prefs.edit().putString(key, selected).apply()
        updateRadioMarks(selected, cbs)
        Toast.makeText(
            dialogFragment.requireContext(),
            dialogFragment.getString(R.string.settings_player_toast, labels[selected]),
            Toast.LENGTH_SHORT
        ).show()
    }
}
}
