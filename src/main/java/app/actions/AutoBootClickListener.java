/*
 * Handles a click in the auto-boot dialog. It stores whether auto-boot is on, confirms the change
 * with a localized toast and closes the dialog. Action 0 turns auto-boot on, and every other
 * action value turns it off.
 */
package app.actions;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.quanenor.app.R;
import com.quanenor.app.presentation.settings.AutoBootDialogFragment;

/**
 * Writes the auto-boot flag, shows a toast and calls dismiss on the fragment.
 */
public final class AutoBootClickListener implements View.OnClickListener {

    public final int action;
    public final SharedPreferences preferences;
    public final AutoBootDialogFragment fragment;

    public AutoBootClickListener(SharedPreferences preferences, AutoBootDialogFragment fragment, int action) {
        this.action = action;
        this.preferences = preferences;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 is tested, so any other action value, including a negative one, takes the disable
        // path below.
        if (this.action == 0) {
            // apply() writes asynchronously, so the toast and dismiss() run without waiting for
            // the write to reach disk.
            this.preferences.edit().putBoolean("auto_boot_enabled", true).apply();
            Toast.makeText(this.fragment.requireContext(), this.fragment.getString(R.string.auto_boot_enabled_toast), Toast.LENGTH_SHORT).show();
            this.fragment.dismiss();
            return;
        }
        this.preferences.edit().putBoolean("auto_boot_enabled", false).apply();
        Toast.makeText(this.fragment.requireContext(), this.fragment.getString(R.string.auto_boot_disabled_toast), Toast.LENGTH_SHORT).show();
        this.fragment.dismiss();
    }
}
