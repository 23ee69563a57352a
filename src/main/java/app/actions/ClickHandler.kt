package app.actions

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.activation.ActivationCoroutine
import app.classify.playStream
import app.playlist.importStalkerPlaylist
import com.quanenor.app.R
import com.quanenor.app.presentation.activation.ActivationActivity
import com.quanenor.app.presentation.movies.MovieDetailFragment
import com.quanenor.app.presentation.profile.AddProfileActivity
import com.quanenor.app.presentation.settings.PinVerifyDialogFragment
import kotlinx.coroutines.launch

/**
 * Click handler shared by several screens; [mode] selects the action:
 * 0 = PIN check, 1 = activation submit, 2 = play from movie details, any other = add Stalker profile.
 */
class ClickHandler private constructor(
	val mode: Int,
	val first: Any,
	val second: Any,
	val third: Any,
	val fourth: Any,
) : View.OnClickListener {

	/**
	 * Argument order differs from the primary constructor because mode comes last here. The four
	 * values are stored as first..fourth in the order given.
	 */
	constructor(editText: EditText, textView: TextView, third: Any, fourth: Any, mode: Int) :
		this(mode, editText, textView, third, fourth)

	/**
	 * This constructor always uses mode 2. The stream URL is stored as fourth and the subtitle and
	 * content type as second and third, which is where the mode 2 branch reads them.
	 */
	constructor(fragment: MovieDetailFragment, streamUrl: String, subtitle: String, contentType: String) :
		this(2, fragment, subtitle, contentType, streamUrl)

	/**
	 * Each branch casts first..fourth to the types its mode expects. A handler built with
	 * mismatched arguments fails with ClassCastException on click, not at construction.
	 */
	override fun onClick(v: View) {
		when (mode) {
			0 -> {
    val editText = first as EditText
    val pin = editText.text.toString().trim()
    val errorText = second as TextView
    val fragment = third as PinVerifyDialogFragment
    // Length is checked before the comparison. A wrong-length entry shows its message and keeps
    // the text; only a 4-character mismatch clears the field.
    if (pin.length != 4) { errorText.text = fragment.getString(R.string.pin_length_error); errorText.visibility = View.VISIBLE }
    else if (pin != fourth as String) { errorText.text = fragment.getString(R.string.pin_wrong); errorText.visibility = View.VISIBLE; editText.text.clear() }
    else { fragment.dismiss(); fragment.onVerified?.invoke() }
}
			1 -> {
    val activationId = (first as EditText).text.toString().trim()
    val tvError = second as TextView
    val activity = third as ActivationActivity
				// An empty ID stops here, so nothing is launched and the button stays enabled.
				if (activationId.isEmpty()) { tvError.text = activity.getString(2132017186); tvError.setTextColor(0xFFCC4444.toInt()); tvError.visibility = View.VISIBLE; return }
				val btnSubmit = fourth as Button
				// The button is disabled before launching, so further clicks cannot start a second
				// activation while this one is pending.
				btnSubmit.isEnabled = false; btnSubmit.text = activity.getString(2132017180); tvError.visibility = View.GONE
				activity.lifecycleScope.launch(block = ActivationCoroutine(activity, activationId, tvError, btnSubmit))
            }
			2 -> (first as MovieDetailFragment).requireContext().playStream(fourth as String, second as String, third as String, false)
			else -> {
    val rawName = (first as EditText).text.toString().trim()
    // A blank name falls back to "Stalker Portal", but portal URL and MAC have no default.
    val playlistName = if (rawName.isEmpty()) "Stalker Portal" else rawName
    val portalUrl = (second as EditText).text.toString().trim()
    val rawMac = (third as EditText).text.toString().trim()
    val activity = fourth as AddProfileActivity
    // Portal URL and MAC are both required. If either is missing, only the status text changes and
    // no import is launched.
    if (portalUrl.isEmpty() || rawMac.isEmpty()) { activity.statusText.text = activity.getString(R.string.stalker_fields_required); return }
    // 12-character MACs without ':' are rejoined with ':' separators
    val mac = if (rawMac.contains(":", false) || rawMac.length != 12) rawMac
             else rawMac.chunked(2).joinToString(":")
    activity.lifecycleScope.launch { activity.importStalkerPlaylist(portalUrl, mac, playlistName) }
}
		}
	}
}
