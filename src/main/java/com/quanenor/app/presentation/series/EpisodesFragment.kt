/*
 * Plays a stream without showing a screen of its own. On creation it starts non-live playback of
 * the stream_url argument, titled with title, then pops itself off the back stack and returns no
 * view.
 */
package com.quanenor.app.presentation.series

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.classify.playStream

class EpisodesFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val streamUrl = arguments?.getString("stream_url") ?: ""
        val title = arguments?.getString("title") ?: ""
        // A missing or empty URL skips playback, but the fragment still pops itself.
        if (streamUrl.isNotEmpty()) {
            requireContext().playStream(streamUrl, title, isLive = false)
        }
        parentFragmentManager.popBackStack()
        return null
    }
}
