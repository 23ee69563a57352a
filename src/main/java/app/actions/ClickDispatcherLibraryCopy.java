// Library-internal cases (13-16) of app.actions.ClickDispatcher, kept verbatim out of the build.
package app.actions;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.google.android.material.datepicker.MaterialDatePicker;

/**
 * Handles one click, picked by type, on the object stored in target; each case casts target to its
 * own class, so a type paired with the wrong target throws ClassCastException.
 */
final class ClickDispatcherLibraryCopy {
    /**
     * Every case reads it, and nothing here assigns it, so it must hold the right object for the
     * case before onClick runs.
     */
    Object target;
    /**
     * A type outside 13 to 16 matches no case, and the call does nothing.
     */
    void onClick(int type) {
        switch (type) {
            // These steps run in the order shown, with the enabled state set before the toggle.
            case 13:
                MaterialDatePicker materialDatePicker = (MaterialDatePicker) this.target;
                materialDatePicker.R.setEnabled(materialDatePicker.l().g());
                materialDatePicker.P.toggle();
                int inputMode = materialDatePicker.E;
                // Flips the mode: 1 becomes 0, and any other value becomes 1.
                materialDatePicker.E = inputMode == 1 ? 0 : 1;
                // p() receives P after the toggle and after E is flipped, so it sees the new
                // state; o() runs last.
                materialDatePicker.p(materialDatePicker.P);
                materialDatePicker.o();
                return;
            case 14:
                // Case 14 clears the field's existing Editable in place rather than setting new
                // text, then calls q().
                com.google.android.material.textfield.c_2 clearTextDelegate = (com.google.android.material.textfield.c_2) this.target;
                EditText editText = clearTextDelegate.i;
                // With no field attached, nothing is cleared and q() is not called.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    // q() still runs when getText() returns null, as long as a field is attached.
                    clearTextDelegate.q();
                    return;
                }
                return;
            case 15:
                ((com.google.android.material.textfield.h_2) this.target).u();
                return;
            case 16:
                // Case 16 also needs an attached field; with f null the click is ignored and q()
                // is not called.
                com.google.android.material.textfield.s_2 passwordToggleDelegate = (com.google.android.material.textfield.s_2) this.target;
                EditText editText2 = passwordToggleDelegate.f;
                if (editText2 != null) {
                    // getSelectionEnd() is -1 when there is no cursor, so it is restored only when
                    // it is 0 or more. Reading it before swapping the transformation method keeps
                    // the cursor in place after the swap.
                    int selectionEnd = editText2.getSelectionEnd();
                    EditText editText3 = passwordToggleDelegate.f;
                    // A field showing plain text is masked, and a masked field is shown in plain
                    // text.
                    if (editText3 == null || !(editText3.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordToggleDelegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        passwordToggleDelegate.f.setTransformationMethod(null);
                    }
                    if (selectionEnd >= 0) {
                        passwordToggleDelegate.f.setSelection(selectionEnd);
                    }
                    // q() comes after both the swap and the cursor restore, so it runs on the
                    // field in its final state.
                    passwordToggleDelegate.q();
                    return;
                }
                return;
        }
    }
}
