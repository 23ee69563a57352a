/*
 * Runs one deferred UI step chosen by id, casting instance to the type that step needs, such as
 * focusing a view, posting the home clock ticker or finishing a profile screen. Any id other than
 * 0, 1 and 17 to 20 takes the last branch.
 */
package app.actions

import android.widget.Button
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.app.presentation.home.HomeFragment
import com.quanenor.app.presentation.player.PlayerActivity
import com.quanenor.app.presentation.profile.AddProfileActivity
import com.quanenor.app.presentation.profile.ProfileActivity

/** Tâche différée choisie par [id] et appliquée à [instance]. */
class DispatchRunnable(val id: Int, val instance: Any) :
    Runnable {
    override fun run() {
        when (id) {
            0 -> (instance as ScrollView).requestFocus()
            // Nothing is focused when the list has no child views yet.
            1 -> (instance as RecyclerView).getChildAt(0)?.requestFocus()
            17 -> { val fragment = instance as HomeFragment; fragment.mainHandler.post(fragment.clockTicker) }
            18 -> (instance as PlayerActivity).onDelayedAction()
            19 -> (instance as AddProfileActivity).finish()
            20 -> (instance as Button).requestFocus()
            else -> (instance as ProfileActivity).hideDialog()
        }
    }
}
