package app.playlist;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.movies.PlaylistInputClickListener;
import com.quanenor.app.R;
import com.quanenor.app.presentation.profile.ProfileActivity;

/**
 * Action codes 0 and 2 both call hideDialog(), and 1 and 3 both call showEditDialog(). Any code below 0 or above 4 also
 * ends in hideDialog().
 */
public final class ProfileActionClickListener implements View.OnClickListener {
    public final int action;
    public final ProfileActivity activity;

    public ProfileActionClickListener(ProfileActivity profileActivity, int action) {
        this.action = action;
        this.activity = profileActivity;
    }

    @Override
    public final void onClick(View view) {
        ProfileActivity activity = this.activity;
        switch (this.action) {
            case 0:
                activity.hideDialog();
                return;
            case 1:
                activity.showEditDialog();
                return;
            case 2:
                activity.hideDialog();
                return;
            case 3:
                activity.showEditDialog();
                return;
            // Only case 4 builds listeners. It wires the buttons of the view returned by openDialog() at
            // click time.
            case 4:
                ProfileActivity profileActivity = this.activity;
                View v = profileActivity.openDialog(R.layout.dialog_add_m3u);
                final EditText nameField = v.findViewById(R.id.m3u_form_name);
                final EditText urlField = v.findViewById(R.id.m3u_form_url);
                final Button importButton = (Button) v.findViewById(R.id.m3u_form_import);
                Button backButton = (Button) v.findViewById(R.id.m3u_form_back);
                final TextView statusText = (TextView) v.findViewById(R.id.m3u_form_status);
                final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.m3u_form_progress);

                nameField.post(() -> nameField.requestFocus());
                // These two ids link the second button down to the first field and the first field
                // back up to it, so directional focus moves between them both ways.
                backButton.setNextFocusDownId(R.id.m3u_form_name);
                nameField.setNextFocusUpId(R.id.m3u_form_back);

                importButton.setOnClickListener(new PlaylistInputClickListener(nameField, urlField, statusText, profileActivity, progressBar));
                // This reuses the class with code 1, so pressing this button runs the same showEditDialog()
                // path as action 1.
                backButton.setOnClickListener(new ProfileActionClickListener(profileActivity, 1));
                return;
            default:
                activity.hideDialog();
                return;
        }
    }
}
