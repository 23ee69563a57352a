/*
 * Lets the user create a profile from one of three source types, each with its own input panel.
 * selectSourceType is the routine that shows one panel and dims the other two buttons. onCreate
 * calls it once for the Xtream default and hands the same six views to type listeners with indexes
 * 0, 1 and 2. Each save button gets an external listener built from the profile name field, that
 * type's inputs, this activity and a numeric code. finishAfterDelay schedules a delayed runnable
 * on this activity's window.
 */
package com.quanenor.app.presentation.profile

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.actions.ClickHandler
import app.actions.DispatchRunnable
import app.actions.ItemActionListener
import app.movies.PlaylistInputClickListener
import app.playlist.ProfileTypeClickListener
import com.quanenor.app.R

class AddProfileActivity : FragmentActivity() {

    /**
     * Public and lateinit: both are set in onCreate, so reading either before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var statusText: TextView
    lateinit var progressBar: ProgressBar

    companion object {
        const val NO_VALUE = 0

        /**
         * Matching is exact and case-sensitive. For "M3U", only the M3U panel is visible and only
         * the M3U button stays at full opacity, while the other two drop to 0.5. Any other string
         * hides all three panels and dims all three buttons.
         */
        @JvmStatic
        fun selectSourceType(
            xtreamLayout: LinearLayout,
            m3uLayout: LinearLayout,
            stalkerLayout: LinearLayout,
            xtreamButton: Button,
            m3uButton: Button,
            stalkerButton: Button,
            type: String
        ) {
            xtreamLayout.visibility = if (type == "XTREAM") View.VISIBLE else View.GONE
            m3uLayout.visibility = if (type == "M3U") View.VISIBLE else View.GONE
            stalkerLayout.visibility = if (type == "STALKER") View.VISIBLE else View.GONE

            xtreamButton.alpha = if (type == "XTREAM") 1f else 0.5f
            m3uButton.alpha = if (type == "M3U") 1f else 0.5f
            stalkerButton.alpha = if (type == "STALKER") 1f else 0.5f
        }

        @JvmStatic
        fun finishAfterDelay(activity: AddProfileActivity) {
            // Posting to the decor view runs DispatchRunnable(19, activity) on the main thread
            // after 1500 ms.
            activity.window.decorView.postDelayed(DispatchRunnable(19,activity), 1500)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fixes the orientation to landscape before the layout is inflated.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_add_profile)

        val etName = findViewById<EditText>(R.id.et_profile_name)

        val btnXtream = findViewById<Button>(R.id.btn_type_xtream)
        val btnM3u = findViewById<Button>(R.id.btn_type_m3u)
        val btnStalker = findViewById<Button>(R.id.btn_type_stalker)

        val layoutXtream = findViewById<LinearLayout>(R.id.layout_xtream)
        val layoutM3u = findViewById<LinearLayout>(R.id.layout_m3u)
        val layoutStalker = findViewById<LinearLayout>(R.id.layout_stalker)

        // Xtream inputs
        val etXtreamUrl = findViewById<EditText>(R.id.et_url)
        // These fields use the generic ids et_url, et_username and et_password rather than
        // Xtream-specific ones.
        val etXtreamUsername = findViewById<EditText>(R.id.et_username)
        val etXtreamPassword = findViewById<EditText>(R.id.et_password)
        val btnAddXtream = findViewById<Button>(R.id.btn_add_xtream)

        // M3U inputs
        val etM3uUrl = findViewById<EditText>(R.id.et_m3u_url)
        val btnAddM3u = findViewById<Button>(R.id.btn_add_m3u)

        // Stalker inputs
        val etStalkerMac = findViewById<EditText>(R.id.et_stalker_mac)
        val etStalkerUrl = findViewById<EditText>(R.id.et_stalker_url)
        val btnAddStalker = findViewById<Button>(R.id.btn_add_stalker)

        // Assigned here so the public fields exist before any listener below is attached.
        statusText = findViewById(R.id.txt_status_add)
        progressBar = findViewById(R.id.progress_add)

        // Default tanlanadigan type → XTREAM
        selectSourceType(layoutXtream, layoutM3u, layoutStalker, btnXtream, btnM3u, btnStalker, "XTREAM")
        // Focus starts on the Xtream button so D-pad navigation begins at the default type.
        btnXtream.requestFocus()

        // Clicks
        btnXtream.setOnClickListener(
            ProfileTypeClickListener(
                layoutXtream,
                layoutM3u,
                layoutStalker,
                btnXtream,
                btnM3u,
                btnStalker,
                0
            )
        )
        // Gets the same seven arguments as the Xtream listener; only the trailing index differs (1
        // here, 2 for Stalker), matching the button order.
        btnM3u.setOnClickListener(
            ProfileTypeClickListener(
                layoutXtream,
                layoutM3u,
                layoutStalker,
                btnXtream,
                btnM3u,
                btnStalker,
                1
            )
        )
        btnStalker.setOnClickListener(
            ProfileTypeClickListener(
                layoutXtream,
                layoutM3u,
                layoutStalker,
                btnXtream,
                btnM3u,
                btnStalker,
                2
            )
        )

        // Save buttons
        btnAddXtream.setOnClickListener(
            PlaylistInputClickListener(
                etName,
                etXtreamUrl,
                etXtreamUsername,
                etXtreamPassword,
                this,
                1
            )
        )
        // M3U save passes only the name and playlist URL, with code 4; the Xtream save above uses
        // code 1.
        btnAddM3u.setOnClickListener(ItemActionListener(etName, etM3uUrl, this, 4))
        // Stalker save receives the URL before the MAC, the reverse of the order in which the
        // fields are looked up above, with code 3.
        btnAddStalker.setOnClickListener(ClickHandler(etName, etStalkerUrl, etStalkerMac, this, 3))

    }
}
