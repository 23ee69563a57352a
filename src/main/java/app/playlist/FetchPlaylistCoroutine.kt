package app.playlist

import com.quanenor.app.R
import com.quanenor.app.presentation.profile.AddProfileActivity
import okhttp3.OkHttpClient
import okhttp3.Request

class FetchPlaylistCoroutine(
    private val client: OkHttpClient,
    private val request: Request,
    private val activity: AddProfileActivity
) {
    suspend fun fetch(): String {
        val response = client.newCall(request).execute()
        // If isSuccessful is false, or body is null, this throws with a string resource message. Otherwise it
        // returns the body text.
        if (!response.isSuccessful) {
            throw Exception(activity.getString(R.string.failed_to_fetch_m3u, response.code.toString()))
        }
        return response.body?.string() ?: throw Exception(activity.getString(R.string.empty_response_from_server))
    }
}
