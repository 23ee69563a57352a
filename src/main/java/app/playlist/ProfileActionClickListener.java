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
 * Action codes 0 and 2 both call s(), and 1 and 3 both call u(). Any code below 0 or above 4 also
 * ends in s().
 */
public final class ProfileActionClickListener implements View.OnClickListener {
    public final int action;
    public final ProfileActivity activity;

    public ProfileActionClickListener(ProfileActivity profileActivity, int i) {
        this.action = i;
        this.activity = profileActivity;
    }

    @Override
    public final void onClick(View view) {
        ProfileActivity activity = this.activity;
        switch (this.action) {
            case 0:
                int i = ProfileActivity.NO_VALUE;
                activity.hideDialog();
                return;
            case 1:
                int i2 = ProfileActivity.NO_VALUE;
                activity.showEditDialog();
                return;
            case 2:
                int i3 = ProfileActivity.NO_VALUE;
                activity.hideDialog();
                return;
            case 3:
                int i4 = ProfileActivity.NO_VALUE;
                activity.showEditDialog();
                return;
            // Only case 4 builds listeners. It wires the buttons of the view returned by v() at
            // click time.
            case 4:
                int i5 = ProfileActivity.NO_VALUE;
                ProfileActivity profileActivity = this.activity;
                View v = profileActivity.openDialog(R.layout.dialog_add_m3u);
                final EditText editText = v.findViewById(R.id.m3u_form_name);
                final EditText editText2 = v.findViewById(R.id.m3u_form_url);
                final Button button = (Button) v.findViewById(R.id.m3u_form_import);
                Button button2 = (Button) v.findViewById(R.id.m3u_form_back);
                final TextView textView = (TextView) v.findViewById(R.id.m3u_form_status);
                final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.m3u_form_progress);

                editText.post(() -> editText.requestFocus());
                // These two ids link the second button down to the first field and the first field
                // back up to it, so directional focus moves between them both ways.
                button2.setNextFocusDownId(R.id.m3u_form_name);
                editText.setNextFocusUpId(R.id.m3u_form_back);

                button.setOnClickListener(new PlaylistInputClickListener(editText, editText2, textView, profileActivity, progressBar));
                // This reuses the class with code 1, so pressing this button runs the same u()
                // path as action 1.
                button2.setOnClickListener(new ProfileActionClickListener(profileActivity, 1));
                return;
            default:
                int i6 = ProfileActivity.NO_VALUE;
                activity.hideDialog();
                return;
        }
    }
}
