/*
 * Exercises ActivationActivity with a licence server that refuses every code with the error "Code
 * inconnu". Each test opens the activity with or without trial_expired and checks the status line
 * and the activate button. The refusal test holds the server's answer on a latch so the busy state
 * can be checked before the reply arrives, then waits for the button to come back and inspects the
 * recorded request.
 */
package com.quanenor.app.presentation.activation

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.quanenor.app.R
import com.quanenor.app.core.license.LicenceServerRule
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class ActivationActivityTest {
    @get:Rule
    val licence = LicenceServerRule("Code inconnu")

    /**
     * trial_expired decides the initial status message.
     */
    private fun open(trialExpired: Boolean): ActivationActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivationActivity::class.java)
            .putExtra("trial_expired", trialExpired)
        return Robolectric.buildActivity(ActivationActivity::class.java, intent).setup().get()
    }

    @Test
    fun emptyCodeShowsTheError() {
        val activity = open(true)
        val status = activity.findViewById<TextView>(R.id.tv_activation_status)!!
        assertEquals(activity.getString(R.string.activation_status_trial_expired), status.text.toString())
        activity.findViewById<Button>(R.id.btn_activate)!!.performClick()
        // An empty code is rejected before any network call: the button stays enabled and the
        // server sees no request.
        assertEquals(activity.getString(R.string.activation_error_empty), status.text.toString())
        assertTrue(activity.findViewById<Button>(R.id.btn_activate)!!.isEnabled)
        assertEquals(0, licence.server.requestCount)
    }

    @Test
    fun refusedCodeShowsTheServerErrorAndEnablesTheButton() {
        val activity = open(false)
        val status = activity.findViewById<TextView>(R.id.tv_activation_status)!!
        assertEquals(activity.getString(R.string.activation_status_default), status.text.toString())
        val button = activity.findViewById<Button>(R.id.btn_activate)!!
        // Entered as twelve lower-case letters; the request body later shows it sent upper-cased
        // in dash-separated groups of four.
        activity.findViewById<EditText>(R.id.et_activation_code)!!.setText("abcdefghijkl")
        // The server answers only after the busy state is checked: a fast answer could otherwise
        // come back before the click returns.
        val answered = CountDownLatch(1)
        // Keeps the refusing dispatcher so the wrapper can hand the request to it once released.
        val refuse = licence.server.dispatcher
        licence.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answered.await().let { refuse.dispatch(request) }
        }
        button.performClick()
        // While the call is pending the button is disabled and shows the busy label.
        assertFalse(button.isEnabled)
        assertEquals(activity.getString(R.string.activation_button_busy), button.text.toString())
        // Releases the held answer.
        answered.countDown()
        // The refusal arrives asynchronously, so the test waits for the button to be enabled
        // again.
        licence.waitFor { button.isEnabled }
        assertEquals("Code inconnu", status.text.toString())
        assertEquals(activity.getString(R.string.activation_button), button.text.toString())
        // A refused code leaves the activity open.
        assertFalse(activity.isFinishing)
        // Returns the one request the server recorded.
        val request = licence.server.takeRequest()
        assertEquals("/api/activate", request.path)
        // Example of the normalisation: "abcdefghijkl" is sent as "ABCD-EFGH-IJKL".
        assertTrue(request.body.readUtf8().contains("\"code\":\"ABCD-EFGH-IJKL\""))
    }

    @Test
    fun infoLabelShowsItsToast() {
        val activity = open(false)
        activity.findViewById<TextView>(R.id.tv_activation_info)!!.performClick()
        assertEquals(activity.getString(R.string.activation_info_toast), ShadowToast.getTextOfLatestToast())
    }
}
