/*
 * Builds the help guide at runtime by appending a title and thirteen sections of text views, all
 * taken from string resources, to the help_content layout inside a scroll view. Small local
 * functions share that container and the dpToPx helper, and each adds one styled view at the end,
 * so the order of calls is the order on screen. Section holds a header and its lines, and
 * rendering walks the list, writing a spaced header and then its lines. After building, the scroll
 * position is posted back to the top. The dialog is 750 dp wide on TV and full width otherwise.
 */
package com.quanenor.app.presentation.settings

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.quanenor.app.R

import utils.StreamUtils

// ════════════════════════════════════════════════════════════════
// Guide d'utilisation
// Interface D-pad
// ════════════════════════════════════════════════════════════════
class HelpGuideDialogFragment : DialogFragment() {

    override fun getTheme() = R.style.Theme_QuaneNor_Dialog
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_help_guide, container, false)

    /**
     * applyDimension multiplies by the display density and toInt truncates, e.g. 8 dp at density
     * 1.5 gives 12 px, and 2 dp at 1.75 gives 3 px rather than 3.5.
     */
    private fun dpToPx(dp: Int) =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()

    override fun onStart() {
        super.onStart()
        val large = StreamUtils.tvMode == true
        // 750 dp becomes 1500 px at density 2.0; a tvMode that is false or null gives full width.
        val w = if (large) (750 * resources.displayMetrics.density).toInt() else ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.setLayout(w, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val content = view.findViewById<LinearLayout>(R.id.help_content)
        // The scroll view is only used at the end, where the reset to the top is posted so it runs
        // after the new children are laid out.
        val scroll  = view.findViewById<ScrollView>(R.id.help_scroll)

        // Bouton Fermer
        view.findViewById<View>(R.id.btn_close_help).setOnClickListener { dismiss() }

        // Titre principal
        fun addMainTitle(text: String) {
            val tv = TextView(requireContext())
            tv.text = text
            // 0xFFFFFFFF is a Long literal in Kotlin, so toInt() is needed; it yields -1, which as
            // ARGB is opaque white.
            tv.setTextColor(0xFFFFFFFF.toInt())
            tv.textSize = 20f
            tv.typeface = Typeface.DEFAULT_BOLD
            // Only bottom padding of 8 dp separates the title from the first section's spacer.
            tv.setPadding(0, 0, 0, dpToPx(8))
            content.addView(tv)
        }

        // Séparateur vertical
        fun addSpacer(dp: Int) {
            // The spacer is an empty view with full width and a height of dp converted to px; it
            // draws nothing.
            content.addView(View(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(dp))
            })
        }

        // Ligne de section (titre orange)
        fun addSectionHeader(text: String) {
            // Each header is preceded by 20 dp, including the first, which sets it apart from the
            // main title.
            addSpacer(20)
            val tv = TextView(requireContext())
            tv.text = text
            tv.setTextColor(Color.parseColor("#FF6600"))
            tv.textSize = 16f
            tv.typeface = Typeface.DEFAULT_BOLD
            // The header is indented 4 dp, left of the 12 dp indent of the body lines.
            tv.setPadding(dpToPx(4), dpToPx(4), 0, dpToPx(6))
            content.addView(tv)
        }

        // Ligne simple
        fun addLine(text: String) {
            content.addView(TextView(requireContext()).apply {
                this.text = text
                setTextColor(Color.parseColor("#EEEEEE"))
                textSize = 13f
                setPadding(dpToPx(12), dpToPx(2), 0, dpToPx(2))
            })
        }

        // Ligne sous-item (indentée)
        fun addSubLine(text: String) {
            content.addView(TextView(requireContext()).apply {
                this.text = text
                setTextColor(Color.parseColor("#BBBBBB"))
                textSize = 12f
                setPadding(dpToPx(24), dpToPx(1), 0, dpToPx(1))
            })
        }

        // ── Titre ─────────────────────────────────────────────────
        addMainTitle(getString(R.string.helpguide_title))

        // subLines defaults to empty and no section below passes it, so addSubLine is never
        // reached with these sections.
        data class Section(val header: String, val lines: List<String>, val subLines: List<String> = emptyList())

        // All texts are resolved here with the fragment's current resources, and list order is
        // display order, sections 1 through 13.
        val sections = listOf(

        Section(getString(R.string.helpguide_sec_1), listOf(
            getString(R.string.helpguide_line_1_1),
            getString(R.string.helpguide_line_1_2),
            getString(R.string.helpguide_line_1_3)
        )),

        Section(getString(R.string.helpguide_sec_2), listOf(
            getString(R.string.helpguide_line_2_1),
            getString(R.string.helpguide_line_2_2),
            getString(R.string.helpguide_line_2_3),
            getString(R.string.helpguide_line_2_4),
            getString(R.string.helpguide_line_2_5)
        )),

        Section(getString(R.string.helpguide_sec_3), listOf(
            getString(R.string.helpguide_line_3_1),
            getString(R.string.helpguide_line_3_2),
            getString(R.string.helpguide_line_3_3),
            getString(R.string.helpguide_line_3_4),
            getString(R.string.helpguide_line_3_5),
            getString(R.string.helpguide_line_3_6)
        )),

        Section(getString(R.string.helpguide_sec_4), listOf(
            getString(R.string.helpguide_line_4_1),
            getString(R.string.helpguide_line_4_2),
            getString(R.string.helpguide_line_4_3),
            getString(R.string.helpguide_line_4_4),
            getString(R.string.helpguide_line_4_5),
            getString(R.string.helpguide_line_4_6)
        )),

        Section(getString(R.string.helpguide_sec_5), listOf(
            getString(R.string.helpguide_line_5_1),
            getString(R.string.helpguide_line_5_2),
            getString(R.string.helpguide_line_5_3),
            getString(R.string.helpguide_line_5_4),
            getString(R.string.helpguide_line_5_5),
            getString(R.string.helpguide_line_5_6),
            getString(R.string.helpguide_line_5_7),
            getString(R.string.helpguide_line_5_8),
            getString(R.string.helpguide_line_5_9),
            getString(R.string.helpguide_line_5_10),
            getString(R.string.helpguide_line_5_11)
        )),

        Section(getString(R.string.helpguide_sec_6), listOf(
            getString(R.string.helpguide_line_6_1),
            getString(R.string.helpguide_line_6_2),
            getString(R.string.helpguide_line_6_3),
            getString(R.string.helpguide_line_6_4)
        )),

        Section(getString(R.string.helpguide_sec_7), listOf(
            getString(R.string.helpguide_line_7_1),
            getString(R.string.helpguide_line_7_2),
            getString(R.string.helpguide_line_7_3)
        )),

        Section(getString(R.string.helpguide_sec_8), listOf(
            getString(R.string.helpguide_line_8_1),
            getString(R.string.helpguide_line_8_2),
            getString(R.string.helpguide_line_8_3),
            getString(R.string.helpguide_line_8_4)
        )),

        Section(getString(R.string.helpguide_sec_9), listOf(
            getString(R.string.helpguide_line_9_1),
            getString(R.string.helpguide_line_9_2)
        )),

        Section(getString(R.string.helpguide_sec_10), listOf(
            getString(R.string.helpguide_line_10_1),
            getString(R.string.helpguide_line_10_2)
        )),

        Section(getString(R.string.helpguide_sec_11), listOf(
            getString(R.string.helpguide_line_11_1),
            getString(R.string.helpguide_line_11_2),
            getString(R.string.helpguide_line_11_3),
            getString(R.string.helpguide_line_11_4),
            getString(R.string.helpguide_line_11_5),
            getString(R.string.helpguide_line_11_6),
            getString(R.string.helpguide_line_11_7),
            getString(R.string.helpguide_line_11_8)
        )),

        Section(getString(R.string.helpguide_sec_12), listOf(
            getString(R.string.helpguide_line_12_1),
            getString(R.string.helpguide_line_12_2),
            getString(R.string.helpguide_line_12_3),
            getString(R.string.helpguide_line_12_4)
        )),

        Section(getString(R.string.helpguide_sec_13), listOf(
            getString(R.string.helpguide_line_13_1),
            getString(R.string.helpguide_line_13_2)
        ))

        )
        // ── Rendu des sections ────────────────────────────────────
        sections.forEach { sec ->
            addSectionHeader(sec.header)
            // For each section, all plain lines come before any sub-lines, so sub-lines cannot
            // interleave with a specific line.
            sec.lines.forEach { addLine(it) }
            sec.subLines.forEach { addSubLine(it) }
        }

        // ── Espacement final ──────────────────────────────────────
        addSpacer(24)

        // Défiler en haut
        scroll.post { scroll.scrollTo(0, 0) }
    }
}
