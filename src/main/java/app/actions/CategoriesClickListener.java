package app.actions;

import android.view.View;
import android.widget.Toast;

import com.quanenor.app.R;
import com.quanenor.app.presentation.settings.CategoriesDialogFragment;

// One click listener for the three category type buttons (LIVE, MOVIE, SERIES) plus
// a further action that runs, shows a toast and dismisses the dialog.
public final class CategoriesClickListener implements View.OnClickListener {

    public final int index;
    public final CategoriesDialogFragment fragment;

    public CategoriesClickListener(CategoriesDialogFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Indexes 0 to 2 pass a type string to selectTab(). Index 3, or any other value including
        // negatives, takes the default path.
        switch (this.index) {
            case 0:
                this.fragment.selectTab("LIVE");
                return;
            case 1:
                this.fragment.selectTab("MOVIE");
                return;
            case 2:
                this.fragment.selectTab("SERIES");
                return;
            default:
                // saveCategories() runs first, then the toast, then dismiss().
                this.fragment.saveCategories();
                Toast.makeText(this.fragment.requireContext(), this.fragment.getString(R.string.categories_saved), Toast.LENGTH_SHORT).show();
                this.fragment.dismiss();
        }
    }
}
