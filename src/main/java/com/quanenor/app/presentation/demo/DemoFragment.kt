/*
 * Shows a fixed set of eight sample video streams in a three-column Leanback grid.
 * DemoStreamPresenter draws each item, the focused item zooms, and clicks go to an
 * ActionDispatcher created with this fragment.
 */
package com.quanenor.app.presentation.demo

import app.presentation.binding.ActionDispatcher

import android.os.Bundle

import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.VerticalGridPresenter

class DemoFragment : VerticalGridSupportFragment() {

    /**
     * Each entry carries a title, a stream URL and a type tag: VOD for the MP4 files and HLS for
     * the m3u8 playlists.
     */
    private val streams = listOf(
        DemoStream("Big Buck Bunny (MP4)", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4", "VOD"),
        DemoStream("Elephant Dream (MP4)", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ElephantsDream.mp4", "VOD"),
        DemoStream("For Bigger Blazes", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerBlazes.mp4", "VOD"),
        DemoStream("For Bigger Escapes", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerEscapes.mp4", "VOD"),
        DemoStream("Subaru Outback", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/SubaruOutbackOnStreetAndDirt.mp4", "VOD"),
        DemoStream("Volkswagen GTI", "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/VolkswagenGTIReview.mp4", "VOD"),
        DemoStream("Test HLS Apple", "https://devstreaming-cdn.apple.com/videos/streaming/examples/bipbop_4x3/bipbop_4x3_variant.m3u8", "HLS"),
        DemoStream("Test HLS 4K", "https://devstreaming-cdn.apple.com/videos/streaming/examples/img_bipbop_adv_example_fmp4/master.m3u8", "HLS")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "DEMO - Streams de test"

        val presenter = VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_MEDIUM)
        presenter.setNumberOfColumns(3)
        // Assigned in onCreate so the grid presenter is in place before the fragment builds its
        // view.
        gridPresenter = presenter

        val adapter = ArrayObjectAdapter(DemoStreamPresenter())
        streams.forEach { adapter.add(it) }
        // Items keep list order, so with three columns the eight streams fill rows of 3, 3 and 2.
        this.adapter = adapter

        onItemViewClickedListener = ActionDispatcher(15, this)
    }
}
