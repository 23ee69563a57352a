/*
 * Routes clicks from many screens through one listener, with the type code choosing how the target
 * is cast and what is done with it. Codes 0 to 12 each close one settings dialog, and code 17
 * shows a long toast on the activation screen. Every other code, including 13 to 16, treats the
 * target as the live TV screen and plays its selected channel.
 */
package app.actions;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.quanenor.app.R;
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
     * Set once at construction and must match the runtime class of target. Each case casts without
     * checking, so a mismatch throws ClassCastException when the view is clicked.
     */
    public final int type;
    /**
     * Held as Object so that one class can serve every screen; its real type is implied only by
     * the type code.
     */
    public final Object target;

    public ClickDispatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            // The dismiss cases differ only in the dialog class named in the cast.
            case 0:
                ((AppInfoDialogFragment) this.target).dismiss();
                return;
            case 1:
                ((AutoBootDialogFragment) this.target).dismiss();
                return;
            case 2:
                ((BackupRestoreDialogFragment) this.target).dismiss();
                return;
            case 3:
                ((ChoosePlayerDialogFragment) this.target).dismiss();
                return;
            case 4:
                ((HelpGuideDialogFragment) this.target).dismiss();
                return;
            case 5:
                ((LanguageDialogFragment) this.target).dismiss();
                return;
            case 6:
                ((LicenseInfoDialogFragment) this.target).dismiss();
                return;
            case 7:
                ((NetworkTestDialogFragment) this.target).dismiss();
                return;
            case 8:
                ((ParentalControlDialogFragment) this.target).dismiss();
                return;
            case 9:
                ((PinVerifyDialogFragment) this.target).dismiss();
                return;
            case 10:
                ((StreamingStrategyDialogFragment) this.target).dismiss();
                return;
            case 11:
                ((UpdateCheckerDialogFragment) this.target).dismiss();
                return;
            case 12:
                ((WallpaperDialogFragment) this.target).dismiss();
                return;
            case 17:
                // The activity is used both as the toast's context and as the source of the
                // localized message.
                Toast.makeText((ActivationActivity) this.target, ((Context) this.target).getString(R.string.activation_info_toast), Toast.LENGTH_LONG).show();
                return;
            // Any type above 17, or a negative one, treats the target as a LiveTvFragment. When
            // its selected channel is null, the click does nothing.
            default:
                LiveTvFragment liveTvFragment = (LiveTvFragment) this.target;
                // The selected channel is read once into a local, so the null check and the play
                // call see the same object.
                Channel channel = liveTvFragment.getSelectedChannel();
                if (channel != null) {
                    liveTvFragment.playChannel(channel);
                    return;
                }
                return;
        }
    }
}
