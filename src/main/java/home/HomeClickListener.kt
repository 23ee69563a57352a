/*
 * Maps each Home card or button kind to a MainActivity tab, with several kinds sharing one tab;
 * for example, kinds 0, 5 and 10 all open tab 1. Any kind not listed, such as 2 or 11, opens the
 * demo screen and adds it to the back stack, so Back returns to Home.
 */
package home

import android.view.View
import com.quanenor.app.MainActivity
import com.quanenor.app.R
import com.quanenor.app.presentation.demo.DemoFragment
import com.quanenor.app.presentation.home.HomeFragment

/** Home cards and buttons: kind -> MainActivity tab (1 Live TV, 2 Movies, 3 Series, 4 Favorites, 5 Search, 6 Settings) or the demo screen. */
class HomeClickListener(private val fragment: HomeFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // The cast throws if the fragment is hosted by any activity other than MainActivity.
        val activity = fragment.requireActivity() as MainActivity
        when (kind) {
            0, 5, 10 -> activity.showTab(1)
            6, 8 -> activity.showTab(2)
            4, 7, 9 -> activity.showTab(3)
            1, 13 -> activity.showTab(4)
            3, 12 -> activity.showTab(5)
            14 -> activity.showTab(6)
            else -> activity.supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, DemoFragment())
                .addToBackStack(null)
                .commit()
        }
    }
}
