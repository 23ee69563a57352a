/*
 * Routes a click on one multi-screen dialog button to the fragment. The integer kind, fixed when
 * the listener is created, chooses which action the click takes.
 */
package app.multiscreen;

import android.view.View;

import com.quanenor.app.presentation.multiscreen.MultiScreenDialogFragment;

/** Click listeners for the multi-screen dialog buttons. */
public final class DialogClickListener implements View.OnClickListener {

    public final int kind;

    public final MultiScreenDialogFragment fragment;

    public DialogClickListener(MultiScreenDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0, 1 and 2 pass kind + 2 to openMultiScreen, which gives 2, 3 and 4. For example,
        // kind 1 calls openMultiScreen(3). Any other kind, including a negative one, dismisses the
        // fragment.
        switch (this.kind) {
            case 0:
                this.fragment.openMultiScreen(2);
                return;
            case 1:
                this.fragment.openMultiScreen(3);
                return;
            case 2:
                this.fragment.openMultiScreen(4);
                return;
            default:
                this.fragment.dismiss();
                return;
        }
    }
}
