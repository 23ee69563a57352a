package app.actions

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.presentation.favorites.FavoritesFragment
import com.quanenor.app.presentation.settings.CategoriesDialogFragment
import com.quanenor.app.presentation.settings.ChoosePlayerDialogFragment
import com.quanenor.app.presentation.settings.SettingsFragment

/** Action différée choisie par [id] et appliquée à [instance]. */
class ActionInvoker(val id: Int, val instance: Any) : Function0<Any?> {
    /**
     * Each id casts instance to a fixed type, so pairing an id with the wrong instance throws
     * ClassCastException.
     */
    override fun invoke(): Any? {
        // Any id other than 0 and 1 falls through to the last branch, which casts to FavoritesFragment.
        return when (id) {
            // Gives false when the fragment has no arguments.
            0 -> (instance as ChoosePlayerDialogFragment).arguments?.getBoolean("is_vod", false) ?: false
            1 -> { CategoriesDialogFragment().show((instance as SettingsFragment).parentFragmentManager, "categories"); Unit }
            else -> AppDatabase.getInstance((instance as FavoritesFragment).requireContext()).channelDao()
        }
    }
}
