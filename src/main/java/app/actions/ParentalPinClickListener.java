/*
 * Handles the submit button of the parental control dialog. It reads the stored on/off flag and
 * PIN from shared preferences, and the entered text from the two fields. Any error is written to
 * the error text view, made visible, and ends the click. On success both preferences are written
 * in one edit, a toast is shown, and the fragment's applyParentalState redraws the title, hints,
 * fields and button for the new state.
 */
package app.actions;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenor.app.R;
import com.quanenor.app.presentation.settings.ParentalControlDialogFragment;

// PIN handler: when parental control is on, checks the entered PIN against the stored one
// and turns it off; when it is off, checks the new PIN against its confirmation and turns it on.
// On success refreshes the dialog UI.
public final class ParentalPinClickListener implements View.OnClickListener {

    public final SharedPreferences preferences;
    public final EditText pinField;
    public final EditText confirmField;
    public final TextView errorText;
    public final ParentalControlDialogFragment fragment;
    public final TextView titleText;
    public final TextView hintText;
    public final TextView descriptionText;
    public final Button submitButton;

    public ParentalPinClickListener(SharedPreferences preferences, EditText pinField, EditText confirmField, TextView errorText,
                                    ParentalControlDialogFragment fragment, TextView titleText,
                                    TextView hintText, TextView descriptionText, Button submitButton) {
        this.preferences = preferences;
        this.pinField = pinField;
        this.confirmField = confirmField;
        this.errorText = errorText;
        this.fragment = fragment;
        this.titleText = titleText;
        this.hintText = hintText;
        this.descriptionText = descriptionText;
        this.submitButton = submitButton;
    }

    @Override
    public final void onClick(View view) {
        // A missing flag counts as off, so an install with no saved setting goes to the set-PIN
        // branch.
        boolean isEnabled = this.preferences.getBoolean("parental_enabled", false);
        // Both fields are trimmed, so leading or trailing spaces never count toward the four
        // characters.
        String pin = this.pinField.getText().toString().trim();
        String confirmPin = this.confirmField.getText().toString().trim();
        if (isEnabled) {
            // Only the length is checked here; the characters themselves are not inspected.
            if (pin.length() != 4) {
                this.errorText.setText(this.fragment.getString(R.string.pin_length_error));
                this.errorText.setVisibility(View.VISIBLE);
                return;
            }
            String storedPin = this.preferences.getString("parental_pin", "");
            // A null stored value is compared as an empty string, which a four-character PIN can
            // never equal.
            if (!pin.equals(storedPin != null ? storedPin : "")) {
                this.errorText.setText(this.fragment.getString(R.string.pin_wrong));
                this.errorText.setVisibility(View.VISIBLE);
                return;
            }
            // Disabling clears the stored PIN along with the flag in a single edit.
            this.preferences.edit().putBoolean("parental_enabled", false).putString("parental_pin", "").apply();
            Toast.makeText(this.fragment.requireContext(), this.fragment.getString(R.string.parental_disabled_toast), Toast.LENGTH_SHORT).show();
            ParentalControlDialogFragment.applyParentalState(this.titleText, this.fragment, this.hintText, this.descriptionText,
                    this.confirmField, this.submitButton, this.pinField, this.errorText, false);
        } else if (pin.length() != 4) {
            this.errorText.setText(this.fragment.getString(R.string.pin_length_error));
            this.errorText.setVisibility(View.VISIBLE);
        } else if (!pin.equals(confirmPin)) {
            this.errorText.setText(this.fragment.getString(R.string.pin_mismatch));
            this.errorText.setVisibility(View.VISIBLE);
        } else {
            // The flag and the new PIN are written in one edit, so they are applied together.
            this.preferences.edit().putBoolean("parental_enabled", true).putString("parental_pin", pin).apply();
            Toast.makeText(this.fragment.requireContext(), this.fragment.getString(R.string.parental_enabled_toast), Toast.LENGTH_SHORT).show();
            ParentalControlDialogFragment.applyParentalState(this.titleText, this.fragment, this.hintText, this.descriptionText,
                    this.confirmField, this.submitButton, this.pinField, this.errorText, true);
        }
    }
}
