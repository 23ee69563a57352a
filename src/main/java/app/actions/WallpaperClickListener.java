/*
 * Stores the wallpaper picked in the wallpaper dialog. A button index is mapped to a wallpaper
 * name, which is passed with the preferences and the fragment to the fragment's static
 * saveWallpaper helper.
 */
package app.actions;

import android.content.SharedPreferences;
import android.view.View;

import com.quanenor.app.presentation.settings.WallpaperDialogFragment;

// One click listener for all wallpaper options; the index selects the wallpaper key.
public final class WallpaperClickListener implements View.OnClickListener {

    /**
     * Fixed at construction, so each option button needs its own listener instance.
     */
    public final int index;
    public final SharedPreferences preferences;
    public final WallpaperDialogFragment fragment;

    public WallpaperClickListener(SharedPreferences preferences, WallpaperDialogFragment fragment, int index) {
        this.index = index;
        this.preferences = preferences;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                WallpaperDialogFragment.saveWallpaper(this.preferences, this.fragment, "default");
                return;
            case 1:
                WallpaperDialogFragment.saveWallpaper(this.preferences, this.fragment, "midnight");
                return;
            case 2:
                WallpaperDialogFragment.saveWallpaper(this.preferences, this.fragment, "crimson");
                return;
            case 3:
                WallpaperDialogFragment.saveWallpaper(this.preferences, this.fragment, "forest");
                return;
            case 4:
                WallpaperDialogFragment.saveWallpaper(this.preferences, this.fragment, "purple");
                return;
            // Index 5 and any value outside 0 to 4, including a negative one, select charcoal, so
            // every index maps to some wallpaper.
            default:
                WallpaperDialogFragment.saveWallpaper(this.preferences, this.fragment, "charcoal");
                return;
        }
    }
}
