/*
 * Keeps a device's license state in the "shine_player_prefs" shared preferences and syncs it with
 * a licensing HTTP API. activate and autoTrial POST the device id and model. When the response
 * carries "valid" true, they write the code, plan, expiry, token and a verification time in one
 * editor batch. isActivated and the getters read those keys back without network access.
 * verifyInBackground re-checks the stored code at most once per interval, then either refreshes
 * plan and expiry or wipes everything through clearLicense.
 */
package com.quanenor.app.core.license

import android.content.Context
import android.os.Build
import android.provider.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no fields of its own: all state lives in preferences, so every method reopens the same
 * preferences file by name.
 */
object LicenseManager {

    private const val API_BASE = "https://licensing.example/api"
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, compared against the time elapsed since
     * KEY_LAST_VERIFIED.
     */
    private const val VERIFY_INTERVAL_MS = 7 * 24 * 60 * 60 * 1000L // 7 jours

    /**
     * activate and autoTrial write these keys together and clearLicense removes them together, so
     * they are meant to be present or absent as a group.
     */
    private const val KEY_LICENSE_CODE = "license_code"
    private const val KEY_LICENSE_PLAN = "license_plan"
    private const val KEY_LICENSE_EXPIRES = "license_expires_at"
    private const val KEY_LICENSE_TOKEN = "license_token"
    private const val KEY_LAST_VERIFIED = "license_last_verified"

    /**
     * plan and expiresAt are filled only when success is true, and error only when it is false.
     */
    data class ActivationResult(
        val success: Boolean,
        val plan: String = "",
        val expiresAt: String = "",
        val error: String = ""
    )

    fun getDeviceId(context: Context): String {
        /**
         * A null ANDROID_ID falls back to "unknown", and that value is then sent to the server as
         * the device id.
         */
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
    }

    fun isActivated(context: Context): Boolean {
        val prefs = context.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
        val code = prefs.getString(KEY_LICENSE_CODE, null)
        val expires = prefs.getString(KEY_LICENSE_EXPIRES, null)

        // A missing or empty code means not activated, whatever the stored expiry says.
        if (code.isNullOrEmpty()) return false

        // Check expiry
        if (!expires.isNullOrEmpty()) {
            // An empty expiry skips this block entirely, so the license counts as never expiring.
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
                // Normalizes ISO text for the XXX pattern: "10:00:00.123Z" becomes
                // "10:00:00.123+00:00" and then "10:00:00+00:00", because "Z" is replaced first
                // and a three-digit fraction before "+" is dropped.
                val expiryDate = sdf.parse(expires.replace("Z", "+00:00")
                    .replace(Regex("\\.([0-9]{3})\\+"), "+"))
                // before() is strict, so a license stays active up to its exact expiry instant.
                if (expiryDate != null && expiryDate.before(Date())) {
                    return false
                }
            } catch (_: Exception) {
                // Try alternative parse
                try {
                    // The fallback reads the leading date and time with no offset, so it is
                    // interpreted in the device's default time zone.
                    val sdf2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    val expiryDate = sdf2.parse(expires)
                    if (expiryDate != null && expiryDate.before(Date())) {
                        return false
                    }
                } catch (_: Exception) {
                    // If neither format parses, the license is treated as not activated rather
                    // than unlimited.
                    return false
                }
            }
        }

        return true
    }

    fun getLicensePlan(context: Context): String {
        val prefs = context.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
        return prefs.getString(KEY_LICENSE_PLAN, "") ?: ""
    }

    fun getLicenseExpiry(context: Context): String {
        val prefs = context.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
        return prefs.getString(KEY_LICENSE_EXPIRES, "") ?: ""
    }

    fun getLicenseCode(context: Context): String {
        val prefs = context.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
        return prefs.getString(KEY_LICENSE_CODE, "") ?: ""
    }

    fun needsVerification(context: Context): Boolean {
        val prefs = context.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
        // With no stored time the default 0 makes the elapsed time huge, so a never-verified
        // license always needs verification; a clock set earlier than the stored time yields a
        // negative value and false.
        val lastVerified = prefs.getLong(KEY_LAST_VERIFIED, 0)
        return System.currentTimeMillis() - lastVerified > VERIFY_INTERVAL_MS
    }

    /**
     * Failures come back as an ActivationResult rather than an exception, because every exception,
     * including a JSON parse error, is caught below.
     */
    suspend fun activate(context: Context, code: String): ActivationResult = withContext(Dispatchers.IO) {
        try {
            val deviceId = getDeviceId(context)
            val deviceName = Build.MODEL
            // Setting the system property "license.api.base" replaces API_BASE for this request.
            val url = URL("${System.getProperty("license.api.base", API_BASE)}/activate")
            val conn = url.openConnection() as HttpURLConnection
            conn.apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
                connectTimeout = 10000
                readTimeout = 10000
            }

            // Auto-format code
            val cleanCode = code.trim().uppercase().replace("-", "").replace(" ", "")
            // "abcd efgh ijkl" cleans to "ABCDEFGHIJKL" (12 characters, no dash) and becomes
            // "ABCD-EFGH-IJKL".
            val formattedCode = if (cleanCode.length == 12 && !code.contains("-")) {
                "${cleanCode.substring(0, 4)}-${cleanCode.substring(4, 8)}-${cleanCode.substring(8, 12)}"
            } else {
                // Input that already has dashes, or does not clean to 12 characters, is only
                // trimmed and uppercased, so inner spaces stay.
                code.trim().uppercase()
            }

            val body = JSONObject().apply {
                put("code", formattedCode)
                put("deviceId", deviceId)
                put("deviceName", deviceName)
            }

            conn.outputStream.use { it.write(body.toString().toByteArray()) }

            val responseCode = conn.responseCode
            // Non-2xx bodies are still parsed so the server's "error" text can reach the caller. A
            // missing error stream becomes "{}", which yields the default message.
            val responseText = if (responseCode in 200..299) {
                conn.inputStream.bufferedReader().readText()
            } else {
                conn.errorStream?.bufferedReader()?.readText() ?: "{}"
            }

            val json = JSONObject(responseText)

            // Only an explicit "valid" true persists anything; otherwise preferences are left
            // untouched.
            if (json.optBoolean("valid", false)) {
                val prefs = context.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
                // apply() writes to disk asynchronously, but later reads in this process already
                // see the new values.
                prefs.edit().apply {
                    putString(KEY_LICENSE_CODE, formattedCode)
                    putString(KEY_LICENSE_PLAN, json.optString("plan", ""))
                    putString(KEY_LICENSE_EXPIRES, json.optString("expiresAt", ""))
                    putString(KEY_LICENSE_TOKEN, json.optString("token", ""))
                    putLong(KEY_LAST_VERIFIED, System.currentTimeMillis())
                    apply()
                }

                ActivationResult(
                    success = true,
                    plan = json.optString("plan", ""),
                    expiresAt = json.optString("expiresAt", "")
                )
            } else {
                ActivationResult(
                    success = false,
                    error = json.optString("error", "Code invalide")
                )
            }
        } catch (e: Exception) {
            android.util.Log.e("LicenseManager", "Activate error", e)
            // The message includes the exception class name to help tell timeouts from parse
            // errors.
            ActivationResult(success = false, error = "Erreur: ${e.javaClass.simpleName} - ${e.message}")
        }
    }

    /**
     * Requests a trial for this device without a user code: the server supplies the activation
     * code, and the plan defaults to "trial".
     */
    suspend fun autoTrial(context: Context): ActivationResult = withContext(Dispatchers.IO) {
        try {
            val deviceId = getDeviceId(context)
            val deviceName = Build.MODEL
            val url = URL("${System.getProperty("license.api.base", API_BASE)}/auto-trial")
            val conn = url.openConnection() as HttpURLConnection
            conn.apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
                connectTimeout = 10000
                readTimeout = 10000
            }

            val body = JSONObject().apply {
                put("deviceId", deviceId)
                put("deviceName", deviceName)
            }

            conn.outputStream.use { it.write(body.toString().toByteArray()) }

            val responseCode = conn.responseCode
            val responseText = if (responseCode in 200..299) {
                conn.inputStream.bufferedReader().readText()
            } else {
                conn.errorStream?.bufferedReader()?.readText() ?: "{}"
            }

            val json = JSONObject(responseText)

            if (json.optBoolean("valid", false)) {
                val prefs = context.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
                prefs.edit().apply {
                    // If the response lacks "activationCode", an empty code is stored and
                    // isActivated then returns false.
                    putString(KEY_LICENSE_CODE, json.optString("activationCode", ""))
                    putString(KEY_LICENSE_PLAN, json.optString("plan", "trial"))
                    putString(KEY_LICENSE_EXPIRES, json.optString("expiresAt", ""))
                    putString(KEY_LICENSE_TOKEN, json.optString("token", ""))
                    putLong(KEY_LAST_VERIFIED, System.currentTimeMillis())
                    apply()
                }

                ActivationResult(
                    success = true,
                    plan = json.optString("plan", "trial"),
                    expiresAt = json.optString("expiresAt", "")
                )
            } else {
                ActivationResult(
                    success = false,
                    error = json.optString("error", "Essai termine")
                )
            }
        } catch (e: Exception) {
            android.util.Log.e("LicenseManager", "AutoTrial error", e)
            // Unlike activate, only the exception message is reported here, and it may be null.
            ActivationResult(success = false, error = "Erreur reseau: ${e.message}")
        }
    }

    /**
     * Removing the timestamp too means that, after clearing, needsVerification returns true and
     * isActivated returns false.
     */
    fun clearLicense(context: Context) {
        val prefs = context.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
        prefs.edit().apply {
            remove(KEY_LICENSE_CODE)
            remove(KEY_LICENSE_PLAN)
            remove(KEY_LICENSE_EXPIRES)
            remove(KEY_LICENSE_TOKEN)
            remove(KEY_LAST_VERIFIED)
            apply()
        }
    }

    suspend fun verifyInBackground(context: Context) = withContext(Dispatchers.IO) {
        // Contacts the server only when a non-expired license is stored and the last verification
        // is older than VERIFY_INTERVAL_MS.
        if (!isActivated(context) || !needsVerification(context)) return@withContext

        try {
            val code = getLicenseCode(context)
            val deviceId = getDeviceId(context)
            val url = URL("${System.getProperty("license.api.base", API_BASE)}/verify")
            val conn = url.openConnection() as HttpURLConnection
            conn.apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
                connectTimeout = 10000
                readTimeout = 10000
            }

            val body = JSONObject().apply {
                put("code", code)
                put("deviceId", deviceId)
            }

            conn.outputStream.use { it.write(body.toString().toByteArray()) }

            val responseCode = conn.responseCode
            // A non-2xx reply changes nothing, not even the timestamp, so the next call tries
            // again.
            if (responseCode in 200..299) {
                val json = JSONObject(conn.inputStream.bufferedReader().readText())
                val prefs = context.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
                if (json.optBoolean("valid", false)) {
                    prefs.edit().apply {
                        // The stored code and token are left as they are; only the plan, expiry
                        // and verification time are refreshed.
                        putString(KEY_LICENSE_PLAN, json.optString("plan", ""))
                        putString(KEY_LICENSE_EXPIRES, json.optString("expiresAt", ""))
                        putLong(KEY_LAST_VERIFIED, System.currentTimeMillis())
                        apply()
                    }
                } else {
                    // A successful HTTP reply without "valid" true removes the whole license, so
                    // the device reverts to not activated.
                    clearLicense(context)
                }
            }
        } catch (_: Exception) {
            // Silently fail - the stored license is kept
        }
    }
}
