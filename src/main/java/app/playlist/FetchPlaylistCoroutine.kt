package app.playlist

import com.quanenor.app.R
import com.quanenor.app.presentation.profile.AddProfileActivity
import e2.A_2
import e2.D_2

class FetchPlaylistCoroutine(
    private val request: A_2,
    private val httpCall: D_2,
    private val activity: AddProfileActivity
) {
    suspend fun fetch(): String {
        val response = request.a(httpCall).e()
        // If f() is false, or h is null, this throws with a string resource message. Otherwise it
        // returns the body text.
        if (!response.f()) {
            throw Exception(activity.getString(R.string.failed_to_fetch_m3u, response.e.toString()))
        }
        return response.h?.string() ?: throw Exception(activity.getString(R.string.empty_response_from_server))
    }
}
