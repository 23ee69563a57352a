/*
 * Turns a click on one of the language options into a call to the dialog fragment's
 * applyAppLanguage, passing the shared preferences and a two-letter language code.
 */
package app.actions;

import android.content.SharedPreferences;
import android.view.View;

import com.quanenor.app.presentation.settings.LanguageDialogFragment;

// Applies the language chosen by index: 0 = English, 1 = French, otherwise German.
public final class LanguageClickListener implements View.OnClickListener {

    public final int index;
    public final SharedPreferences preferences;
    public final LanguageDialogFragment fragment;

    public LanguageClickListener(SharedPreferences preferences, LanguageDialogFragment fragment, int index) {
        this.index = index;
        this.preferences = preferences;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        if (i == 0) {
            this.fragment.applyAppLanguage(this.preferences, "en");
        } else if (i == 1) {
            this.fragment.applyAppLanguage(this.preferences, "fr");
        } else {
            this.fragment.applyAppLanguage(this.preferences, "de");
        }
    }
}
