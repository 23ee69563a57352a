/*
 * Shows a read-only information dialog with several device, licence and playlist fields. It fills
 * in a device identifier built from the Wi-Fi MAC or the serial, the last six serial characters
 * and the app version. It adds the licence plan and expiry from LicenseManager, and the active
 * playlist name from the shine_player_prefs preferences. All of these are set synchronously in
 * onViewCreated, while the channel count and playlist expiry are handed to AppInfoLoader in a
 * coroutine tied to the view's lifecycle. Errors while reading the MAC, version or expiry fall
 * back to fixed text instead of failing the dialog.
 */
package com.quanenor.app.presentation.settings

import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.actions.AppInfoLoader
import com.quanenor.app.R
import com.quanenor.app.core.license.LicenseManager
import kotlinx.coroutines.launch
import utils.StreamUtils
import java.text.SimpleDateFormat
import java.util.Locale

class AppInfoDialogFragment : DialogFragment() {
    override fun getTheme() = R.style.Theme_QuaneNor_TV

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_app_info, container, false)

    override fun onStart() {
        super.onStart()
        // In TV mode the dialog is 700 dp wide, converted to pixels by the screen density, so a
        // density of 2.0 gives 1400 px; a null or false tvMode gives full width. The height is
        // always full screen.
        val width = if (StreamUtils.tvMode == true) (700 * resources.displayMetrics.density).toInt()
                    else ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tvMacInfo            = view.findViewById<TextView>(R.id.tvMacInfo)
        val tvSerialInfo         = view.findViewById<TextView>(R.id.tvSerialInfo)
        val tvOsInfo             = view.findViewById<TextView>(R.id.tvOsInfo)
        val tvActivationStatus   = view.findViewById<TextView>(R.id.tvActivationStatus)
        val tvLicenseExpiry      = view.findViewById<TextView>(R.id.tvLicenseExpiry)
        val tvVersionInfo        = view.findViewById<TextView>(R.id.tvVersionInfo)
        val tvPlaylistName       = view.findViewById<TextView>(R.id.tvPlaylistName)
        val tvNumChannels        = view.findViewById<TextView>(R.id.tvNumChannels)
        val tvPlaylistExpiryInfo = view.findViewById<TextView>(R.id.tvPlaylistExpiryInfo)

        // MAC info
        try {
            val wifiManager = requireContext().applicationContext
                .getSystemService(android.content.Context.WIFI_SERVICE) as? WifiManager
            val mac = wifiManager?.connectionInfo?.macAddress ?: "N/A"
            // A missing Wi-Fi service or connection info leaves "N/A", which is shown as is; only
            // the fixed address in the comparison is replaced by the serial-based form, and any
            // exception while reading falls back to that form too.
            tvMacInfo.text = if (mac == "02:00:00:00:00:00") getPaddedSerial() else mac
        } catch (e: Exception) {
            tvMacInfo.text = getPaddedSerial()
        }

        // Serial — derniers 6 caractères de Build.SERIAL
        val serial6 = Build.SERIAL.takeLast(6)
        // A serial of "R58M12ABCD" shows "12ABCD"; an empty serial shows six zeros.
        tvSerialInfo.text = serial6.ifEmpty { "000000" }

        // OS — toujours "ANDROID"
        tvOsInfo.text = "ANDROID"

        // Version
        try {
            val pInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
            // versionName may be null, and getPackageInfo throws if the package is not found; both
            // cases show 1.0.0.
            tvVersionInfo.text = pInfo.versionName ?: "1.0.0"
        } catch (e: Exception) {
            tvVersionInfo.text = "1.0.0"
        }

        // Licence — statut et plan
        val ctx = requireContext()
        val isActivated    = LicenseManager.isActivated(ctx)
        val licensePlan    = LicenseManager.getLicensePlan(ctx)
        val licenseExpires = LicenseManager.getLicenseExpiry(ctx)

        // Known plans are matched case-insensitively and shown capitalised, so "LIFETIME" becomes
        // "Lifetime ✓"; an unknown plan is shown as stored, and an empty one as "Active".
        tvActivationStatus.text = if (isActivated)
            "${licensePlan.lowercase().let { p ->
                when (p) {
                    "trial"    -> "Trial"
                    "lifetime" -> "Lifetime"
                    "monthly"  -> "Monthly"
                    "annual"   -> "Annual"
                    else       -> licensePlan.ifEmpty { "Active" }
                }
            }} ✓"
        else "Non activé"

        // The stored expiry is parsed as a date-time stamp with no zone and shown as
        // day/month/year in the device locale; a stamp that does not parse throws ParseException
        // and shows its first ten characters instead, the date part in stored order.
        tvLicenseExpiry.text = if (licenseExpires.isNotEmpty()) {
            try {
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    .parse(licenseExpires)
                    ?.let { SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(it) }
                    ?: licenseExpires.take(10)
            } catch (e: Exception) { licenseExpires.take(10) }
        } else "N/A"

        // Playlist info
        val playlistPrefs = requireContext().getSharedPreferences("shine_player_prefs", android.content.Context.MODE_PRIVATE)
        val xtreamUser = playlistPrefs.getString("xtream_user", "") ?: ""
        val playlistName = playlistPrefs.getString("active_playlist_name", "") ?: ""
        // The Xtream user name wins over the stored playlist name when both are set.
        tvPlaylistName.text  = when {
            xtreamUser.isNotEmpty() -> xtreamUser
            playlistName.isNotEmpty() -> playlistName
            else -> "N/A"
        }

        // Channel count from Room, then the account expiry asked from the Xtream server
        viewLifecycleOwner.lifecycleScope.launch {
            // Launched in the view's lifecycle scope, so the load is cancelled if the dialog's
            // view is destroyed before it finishes.
            AppInfoLoader(this@AppInfoDialogFragment, tvNumChannels, playlistPrefs, tvPlaylistExpiryInfo).load()
        }

        // A click on the root view closes the dialog.
        view.setOnClickListener { dismiss() }
    }


    companion object {
        @JvmStatic
        fun getPaddedSerial(): String {
            // Keeps the last 12 serial characters, left-pads them with zeros, then joins the pairs
            // with colons, so serial "ABC123" becomes "00:00:00:AB:C1:23". The default string is
            // used only if the platform value is null.
            val hex = (Build.SERIAL ?: "000000000000").takeLast(12).padStart(12, '0')
            return hex.chunked(2).joinToString(":")
        }
    }
}
