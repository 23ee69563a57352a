package app.actions;

import android.content.Context;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.quanenor.app.domain.model.Channel;
import com.quanenor.app.presentation.activation.ActivationActivity;
import com.quanenor.app.presentation.livetv.LiveTvFragment;
import com.quanenor.app.presentation.settings.AppInfoDialogFragment;
import com.quanenor.app.presentation.settings.AutoBootDialogFragment;
import com.quanenor.app.presentation.settings.BackupRestoreDialogFragment;
import com.quanenor.app.presentation.settings.ChoosePlayerDialogFragment;
import com.quanenor.app.presentation.settings.HelpGuideDialogFragment;
import com.quanenor.app.presentation.settings.LanguageDialogFragment;
import com.quanenor.app.presentation.settings.LicenseInfoDialogFragment;
import com.quanenor.app.presentation.settings.NetworkTestDialogFragment;
import com.quanenor.app.presentation.settings.ParentalControlDialogFragment;
import com.quanenor.app.presentation.settings.PinVerifyDialogFragment;
import com.quanenor.app.presentation.settings.StreamingStrategyDialogFragment;
import com.quanenor.app.presentation.settings.UpdateCheckerDialogFragment;
import com.quanenor.app.presentation.settings.WallpaperDialogFragment;

// Shared click listener: the type selects which action runs on the target object.
public final class ClickDispatcher implements View.OnClickListener {

    /**
     * Every type value needs a target of the class its case casts to; any other target throws
     * ClassCastException on click.
     */
    public final int type;
    public final Object target;

    public ClickDispatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            // Types 0 to 12 make the same call, each on a different fragment class.
            case 0:
                ((AppInfoDialogFragment) this.target).g(false, false);
                return;
            case 1:
                ((AutoBootDialogFragment) this.target).g(false, false);
                return;
            case 2:
                ((BackupRestoreDialogFragment) this.target).g(false, false);
                return;
            case 3:
                ((ChoosePlayerDialogFragment) this.target).g(false, false);
                return;
            case 4:
                ((HelpGuideDialogFragment) this.target).g(false, false);
                return;
            case 5:
                ((LanguageDialogFragment) this.target).g(false, false);
                return;
            case 6:
                ((LicenseInfoDialogFragment) this.target).g(false, false);
                return;
            case 7:
                ((NetworkTestDialogFragment) this.target).g(false, false);
                return;
            case 8:
                ((ParentalControlDialogFragment) this.target).g(false, false);
                return;
            case 9:
                ((PinVerifyDialogFragment) this.target).g(false, false);
                return;
            case 10:
                ((StreamingStrategyDialogFragment) this.target).g(false, false);
                return;
            case 11:
                ((UpdateCheckerDialogFragment) this.target).g(false, false);
                return;
            case 12:
                ((WallpaperDialogFragment) this.target).g(false, false);
                return;
            // These steps run in the order shown, with the enabled state set before the toggle.
            case 13:
                MaterialDatePicker materialDatePicker = (MaterialDatePicker) this.target;
                materialDatePicker.R.setEnabled(materialDatePicker.l().g());
                materialDatePicker.P.toggle();
                int inputMode = materialDatePicker.E;
                // Flips the mode: 1 becomes 0, and any other value becomes 1.
                materialDatePicker.E = inputMode == 1 ? 0 : 1;
                materialDatePicker.p(materialDatePicker.P);
                materialDatePicker.o();
                return;
            case 14:
                com.google.android.material.textfield.c_2 clearTextDelegate = (com.google.android.material.textfield.c_2) this.target;
                EditText editText = clearTextDelegate.i;
                // With no field attached, nothing is cleared and q() is not called.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearTextDelegate.q();
                    return;
                }
                return;
            case 15:
                ((com.google.android.material.textfield.h_2) this.target).u();
                return;
            case 16:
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
                    passwordToggleDelegate.q();
                    return;
                }
                return;
            // The target must be an ActivationActivity; the toast uses the long duration.
            case 17:
                int orientation = ActivationActivity.LANDSCAPE_ORIENTATION;
                Toast.makeText((ActivationActivity) this.target, ((Context) this.target).getString(2132017190), Toast.LENGTH_LONG).show();
                return;
            // Any type above 17, or a negative one, treats the target as a LiveTvFragment. When
            // its channel s is null, the click does nothing.
            default:
                LiveTvFragment liveTvFragment = (LiveTvFragment) this.target;
                Channel channel = liveTvFragment.s;
                if (channel != null) {
                    liveTvFragment.h(channel);
                    return;
                }
                return;
        }
    }
}
