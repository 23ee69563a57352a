/*
 * Reacts to focus changes by kind: kind 4 calls the owner's t with the result of its u, kind 5
 * stores hasFocus in l, calls q and, on focus loss, also calls t(false) and clears m; other kinds
 * do nothing.
 */
package app.presentation.binding

import android.view.View

// Material text-field focus lambdas merged into FocusListener (kinds 4, 5); no caller reaches them; out of the build.
class FocusListenerLibraryCopy(val kind: Int, val owner: Any) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (kind) {
            4 -> {
                val layout = owner as com.google.android.material.textfield.c_2
                layout.t(layout.u())
            }
            5 -> {
                val layout = owner as com.google.android.material.textfield.h_2
                layout.l = hasFocus
                layout.q()
                if (!hasFocus) {
                    layout.t(false)
                    layout.m = false
                }
            }
        }
    }
}
