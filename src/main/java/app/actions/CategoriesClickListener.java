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

    public CategoriesClickListener(CategoriesDialogFragment fragment, int i) {
        this.index = i;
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
                CategoriesDialogFragment categoriesDialogFragment = this.fragment;
                // saveCategories() runs first, then the toast, then dismiss().
                categoriesDialogFragment.saveCategories();
                Toast.makeText(categoriesDialogFragment.requireContext(), categoriesDialogFragment.getString(R.string.categories_saved), Toast.LENGTH_SHORT).show();
                categoriesDialogFragment.dismiss();
        }
    }
}
