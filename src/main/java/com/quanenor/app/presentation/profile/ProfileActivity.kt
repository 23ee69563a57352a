/*
 * Lists saved profiles in a three-column grid and hosts an in-window overlay, dialogContainer,
 * which is used in place of a separate dialog window. openDialog swaps a layout into the overlay
 * and blocks focus on the grid and the add button. hideDialog clears the overlay, restores that
 * focus and reloads the list. The Back key closes the overlay while it is showing. Profiles are
 * reloaded in a coroutine on every resume and after each overlay close, and clicks go to external
 * listeners that receive this activity and an action code.
 */
package com.quanenor.app.presentation.profile

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions.MultiTypeAdapter
import app.player.ActionClickListener
import app.playlist.PlaylistSelectionHandler
import app.playlist.ProfileActionClickListener
import app.playlist.showPlaylists
import com.quanenor.app.R
import kotlinx.coroutines.launch

class ProfileActivity : FragmentActivity() {
    lateinit var profileRecycler: RecyclerView
    lateinit var emptyText: TextView
    lateinit var profileAdapter: MultiTypeAdapter
    lateinit var dialogContainer: FrameLayout
    /**
     * Last view inflated by openDialog; it stays set after hideDialog.
     */
    var currentDialogView: View? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        setContentView(R.layout.activity_profiles)

        profileRecycler = findViewById(R.id.profileRecycler)
        emptyText = findViewById(R.id.emptyText)
        dialogContainer = findViewById(R.id.dialogContainer)

        val addBtn = findViewById<Button>(R.id.npbtnToDo)
        val txtAndroidId = findViewById<TextView>(R.id.txtAndroidId)
        val txtKey = findViewById<TextView>(R.id.txtKey)

        // Build.SERIAL olish va TextView ga o‘rnatish
        val rawId = Build.SERIAL ?: "000000"
        // For example, serial "ABCDEFGHIJ" shows "ID: ABCDEFGH"; take returns the whole string
        // when it is shorter than 8.
        val encodedId = rawId.take(8)
        txtAndroidId.text = "ID: $encodedId"

        // The key is just the first six characters of the same serial, e.g. "ABCDEF"; no
        // transformation is applied.
        val rawEncoded = rawId.take(6)
        // ifEmpty replaces only an empty result; the null case is already handled by the elvis
        // above.
        val decodedKey = rawEncoded.ifEmpty { "000000" }

        txtKey.text = "Key: $decodedKey"
        // RecyclerView config
        profileAdapter = MultiTypeAdapter(
            PlaylistSelectionHandler(this,0),
            PlaylistSelectionHandler(this,1)
        )
        // Three columns per row.
        profileRecycler.layoutManager = GridLayoutManager(this, 3)
        profileRecycler.adapter = profileAdapter

        // Klik handlerlar
        addBtn.setOnClickListener(ProfileActionClickListener(this,3))

        // Focus boshlanishi
        addBtn.requestFocus()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed only while the overlay is visible; otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialogContainer.visibility == View.VISIBLE) {
                hideDialog()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Reloading here refreshes the list each time the activity returns to the foreground,
        // including after another activity closes.
        loadProfiles()
    }

    fun hideDialog() {
        dialogContainer.visibility = View.GONE
        // Removing the views empties the overlay so the next openDialog starts from a clean
        // container.
        dialogContainer.removeAllViews()

        // RecyclerView va tugmalarni qayta yoqish
        profileRecycler.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        findViewById<Button>(R.id.npbtnToDo).isFocusable = true

        // Profil ro‘yxatini qayta yuklash
        loadProfiles()
    }
    fun loadProfiles() {
        // Runs in lifecycleScope, so the load is cancelled when the activity is destroyed; each
        // call starts a new coroutine, so overlapping calls can run at the same time.
        lifecycleScope.launch { showPlaylists() }
    }
    fun showEditDialog() {
        // openDialog runs first: it attaches the layout and blocks focus behind it, and its
        // returned view is the one searched below.
        val dialogView = openDialog(R.layout.dialog_add_profile)

        val et_profile_name_add = dialogView.findViewById<EditText>(R.id.et_profile_name_add)
        val et_url = dialogView.findViewById<EditText>(R.id.et_url)
        val et_username = dialogView.findViewById<EditText>(R.id.et_username)
        val et_password = dialogView.findViewById<EditText>(R.id.et_password)
        val btnSave = dialogView.findViewById<Button>(R.id.btn_save)
        val btnBack = dialogView.findViewById<Button>(R.id.btnBack)
        val txt_status = dialogView.findViewById<TextView>(R.id.txt_status)
        val progressBar = dialogView.findViewById<ProgressBar>(R.id.progress_save)

        // EditTextni rasmiy tarzda dialog ochilgandan keyin focusable qilish
        et_profile_name_add.post {
            et_profile_name_add.requestFocus()
        }

        // nextFocus sozlash
        btnBack.nextFocusDownId = R.id.et_profile_name_add
        et_profile_name_add.nextFocusUpId = R.id.btnBack

        // The save listener gets all four inputs, the status text, this activity and the progress
        // bar.
        btnSave.setOnClickListener(ActionClickListener(et_profile_name_add,et_url,et_username,et_password,txt_status,this,progressBar))
        btnBack.setOnClickListener(ProfileActionClickListener(this,4))
    }



    fun openDialog(layoutId: Int): View {
        val inflater = LayoutInflater.from(this)
        // Inflating with attachToRoot false gives the view the container's layout params. addView
        // then attaches it after the previous content is removed, so only one overlay shows at a
        // time.
        val dialogView = inflater.inflate(layoutId, dialogContainer, false)

        dialogContainer.removeAllViews()
        dialogContainer.addView(dialogView)
        dialogContainer.visibility = View.VISIBLE
        currentDialogView = dialogView

        // RecyclerViewni o‘chirish
        profileRecycler.visibility = View.INVISIBLE
        // Blocking descendant focus keeps D-pad focus from reaching grid items hidden behind the
        // overlay.
        profileRecycler.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        // empttText ni o‘chirish
        emptyText.visibility = View.GONE

        // Tugmani fokuslanmaydigan qilish
        findViewById<Button>(R.id.npbtnToDo).isFocusable = false

        // dialogContainer fokus olishi uchun
        dialogContainer.isFocusable = true
        // Lets focus pass into the overlay's children rather than stopping at the container.
        dialogContainer.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS

        // dialogContainer ustiga klik eventi
        dialogContainer.setOnClickListener(ProfileActionClickListener(this,0))

        return dialogView
    }

}
