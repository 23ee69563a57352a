/*
 * Shows a dialog offering a split-screen layout choice and starts MultiScreenActivity with the
 * chosen count. onStart sizes the window once the dialog exists. onViewCreated wires three choice
 * buttons and the background to external click listeners, each built with this fragment and an
 * index. openMultiScreen is the public entry point that closes the dialog and launches the
 * activity.
 */
package com.quanenor.app.presentation.multiscreen

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.quanenor.app.R
import utils.StreamUtils

class MultiScreenDialogFragment : DialogFragment() {

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_multidisplay, container, false)
    }

    override fun onStart() {
        super.onStart()
        // tvMode is nullable, so comparing with true treats null as false and falls back to full
        // width.
        val isTablet = StreamUtils.tvMode
        val width = if (isTablet == true) {
            // Tableti uchun o‘lchamlar
            (450 * resources.displayMetrics.density).toInt() // maksimal 450dp
        } else {
            WindowManager.LayoutParams.MATCH_PARENT
        }

        // Sizing happens in onStart because dialog?.window is null until the dialog has been
        // created.
        dialog?.window?.setLayout(
            width,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One listener instance is shared by all three buttons.
        val focusScaleListener = app.actions.FocusScaleListener(12)

        val btnTwo = view.findViewById<Button>(R.id.btn_2div)
        btnTwo.onFocusChangeListener = focusScaleListener
        btnTwo.setOnClickListener(app.multiscreen.DialogClickListener(this, 0))
        // Gives D-pad focus to the first choice when the dialog opens.
        btnTwo.requestFocus()

        val btnThree = view.findViewById<Button>(R.id.btn_3div)
        btnThree.onFocusChangeListener = focusScaleListener
        btnThree.setOnClickListener(app.multiscreen.DialogClickListener(this, 1))

        val btnFour = view.findViewById<Button>(R.id.btn_4div)
        btnFour.onFocusChangeListener = focusScaleListener
        btnFour.setOnClickListener(app.multiscreen.DialogClickListener(this, 2))

        // The root view gets its own index, 3, separate from the three buttons' 0 to 2.
        view.setOnClickListener(app.multiscreen.DialogClickListener(this, 3))
    }

     fun openMultiScreen(screenCount: Int) {
        // requireContext throws IllegalStateException if the fragment is no longer attached.
        dismiss()
        val intent = Intent(requireContext(), MultiScreenActivity::class.java)
        // The count travels under the "screen_count" extra key, which the receiving activity must
        // read with the same key.
        intent.putExtra("screen_count", screenCount)
        startActivity(intent)
    }
}
