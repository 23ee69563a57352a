/*
 * Lets the user pick English, French or German. The dialog reads "app_language" from the
 * "shine_player_prefs" file, falls back to the device language, and marks the active one. Each row
 * gets a LanguageClickListener with index 0, 1 or 2. applyAppLanguage stores the choice, sets it
 * as the default locale, shows a toast and relaunches the app through restartApp.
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

import java.util.Locale

import app.actions.LanguageClickListener
import com.quanenor.app.R

import utils.StreamUtils

// ════════════════════════════════════════════════════════════════
// Langue de l'application
// Interface D-pad — applique Locale + redémarre l'application
// ════════════════════════════════════════════════════════════════
class LanguageDialogFragment : DialogFragment() {

    override fun getTheme() = R.style.Theme_QuaneNor_Dialog
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_language, container, false)

    override fun onStart() {
        super.onStart()
        val large = StreamUtils.tvMode == true
        val w = if (large) (380 * resources.displayMetrics.density).toInt() else ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.setLayout(w, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val prefs    = requireContext().getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
        val saved    = prefs.getString("app_language", "") ?: ""
        val current  = Locale.getDefault().language
        // An empty saved value means none has been chosen yet, so the device language is used;
        // e.g. nothing saved on an "es" device gives active "es", a title reading English and no
        // filled mark.
        val active   = saved.ifEmpty { current }

        // The title names only three languages, and any other code falls through to English.
        view.findViewById<TextView>(R.id.language_title).text =
            getString(R.string.language_dialog_title,
                if (active == "fr") "Français" else if (active == "de") "Deutsch" else "English"
            )

        val cb_en = view.findViewById<TextView>(R.id.cb_lang_en)
        val cb_fr = view.findViewById<TextView>(R.id.cb_lang_fr)
        val cb_de = view.findViewById<TextView>(R.id.cb_lang_de)
        // Marks are exact matches on the language code, so at most one row is filled.
        cb_en.text = if (active == "en") "◉" else "○"
        cb_fr.text = if (active == "fr") "◉" else "○"
        cb_de.text = if (active == "de") "◉" else "○"

        val focusListener = View.OnFocusChangeListener { v, focused ->
            v.animate().scaleX(if (focused) 1.02f else 1f)
                .scaleY(if (focused) 1.02f else 1f).setDuration(100).start()
        }
        view.findViewById<LinearLayout>(R.id.option_lang_en).onFocusChangeListener = focusListener
        view.findViewById<LinearLayout>(R.id.option_lang_fr).onFocusChangeListener = focusListener
        view.findViewById<LinearLayout>(R.id.option_lang_de).onFocusChangeListener = focusListener

        view.findViewById<LinearLayout>(R.id.option_lang_en)
            .setOnClickListener(LanguageClickListener(prefs, this, 0))

        view.findViewById<LinearLayout>(R.id.option_lang_fr)
            .setOnClickListener(LanguageClickListener(prefs, this, 1))

        view.findViewById<LinearLayout>(R.id.option_lang_de)
            .setOnClickListener(LanguageClickListener(prefs, this, 2))

        view.findViewById<Button>(R.id.btn_close_language).setOnClickListener { dismiss() }
        // Focus starts on English whatever language is active.
        view.findViewById<LinearLayout>(R.id.option_lang_en).requestFocus()
    }

    /**
     * Order is persist first, then change the locale and toast, then restart; requireContext and
     * requireActivity throw if the fragment is detached.
     */
    fun applyAppLanguage(prefs: SharedPreferences, lang: String) {
        prefs.edit().putString("app_language", lang).apply()

        // Appliquer immédiatement la locale
        val locale = Locale(lang)
        // Locale.setDefault changes the JVM default locale for the whole process.
        Locale.setDefault(locale)
        val config = requireContext().resources.configuration
        config.setLocale(locale)
        requireContext().createConfigurationContext(config)

        Toast.makeText(requireContext(),
            getString(R.string.language_restart_required),
            Toast.LENGTH_SHORT).show()

        // Redémarrer l'application
        restartApp(requireActivity())
    }

    companion object {
        /** Starts the app afresh from its launch intent (the language and wallpaper settings). */
        fun restartApp(activity: android.app.Activity) {
            // getLaunchIntentForPackage can return null; in that case the activities are still
            // finished and nothing is started.
            val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
            intent?.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP or android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            // finishAffinity closes this activity and those below it in the same task that share
            // its affinity, before the fresh launch intent starts.
            activity.finishAffinity()
            intent?.let { activity.startActivity(it) }
        }
    }
}
