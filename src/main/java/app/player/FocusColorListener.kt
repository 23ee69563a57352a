package app.player

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

// The variant tells which player screen created the listener; all of them behave the same.
class FocusColorListener(
    private val key: String,
    private val selectedKey: Ref.ObjectRef<String>,
    variant: Int
) : View.OnFocusChangeListener {

    /**
     * Focus takes precedence. On losing focus the view gets the selection color if its key is
     * selectedKey, otherwise the default. A view that is not a TextView throws ClassCastException.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) { if (hasFocus) (v as TextView).setTextColor(0xFFFF8800.toInt()) else if (key == selectedKey.element) (v as TextView).setTextColor(0xFFFF4444.toInt()) else (v as TextView).setTextColor(0xFFCCCCCC.toInt()) }
}
