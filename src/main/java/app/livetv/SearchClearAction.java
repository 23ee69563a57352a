/*
 * Acts as a Kotlin no-argument callback: invoking it sends the query captured at construction to
 * the fragment's view model through selectGroup, then empties the given text field and returns
 * Unit.
 */
package app.livetv;

import android.widget.EditText;

import com.quanenor.app.presentation.livetv.LiveTvFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SearchClearAction implements Function0 {
    public final EditText editText;
    public final LiveTvFragment fragment;
    public final String query;

    public SearchClearAction(LiveTvFragment fragment, String query, EditText editText) {
        this.fragment = fragment;
        this.query = query;
        this.editText = editText;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        this.fragment.getViewModel().selectGroup(this.query);
        // The field is cleared only after selectGroup has run, and selectGroup gets the stored
        // query rather than the field's current text.
        this.editText.getText().clear();
        return Unit.INSTANCE;
    }
}
