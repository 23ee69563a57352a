/*
 * Locks the screen to landscape, inflates a layout and shows a status line whose text and colour
 * depend on the trial_expired intent extra. It then attaches one shared focus listener to the
 * button and the second text view, sets click handlers on both, and gives the code field the first
 * focus.
 */
package com.quanenor.app.presentation.activation

import app.actions.ClickDispatcher
import app.actions.ClickHandler
import app.presentation.binding.FocusListener

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

class ActivationActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forzar landscape al inicio
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        setContentView(2131623964)
        // The !! makes a missing view fail here with a NullPointerException rather than at first
        // use.
        val etCode   = findViewById<EditText>(2131427837)!!
        val btnAct   = findViewById<Button>(2131427461)!!
        val tvStatus = findViewById<TextView>(2131427408)!!
        val tvLocked = findViewById<TextView>(2131428327)!!
        if (intent.getBooleanExtra("trial_expired", false)) {
            tvStatus.text = getString(2132017189)
            // 0xFFFF9800 exceeds the Int range, so the literal is a Long, and toInt() keeps its
            // bits as a negative Int colour.
            tvStatus.setTextColor(0xFFFF9800.toInt())
            tvStatus.visibility = View.VISIBLE
        } else {
            tvStatus.text = getString(2132017183)
            tvStatus.setTextColor(0xFF888888.toInt())
            tvStatus.visibility = View.VISIBLE
        }

        val locker2FocusListener = FocusListener(6, tvLocked)
        btnAct.onFocusChangeListener = locker2FocusListener
        tvLocked.onFocusChangeListener = locker2FocusListener

        tvLocked.setOnClickListener(ClickDispatcher(17, this))

        btnAct.setOnClickListener(ClickHandler(etCode, tvStatus, this, btnAct, 1))
        etCode.requestFocus()
    }
}
