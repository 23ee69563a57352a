/*
 * Process-wide singleton holding the current channel list as parallel arrays, plus grouped
 * channels and last-played markers. Values persist until clear() resets every field to its empty
 * default.
 */
package com.quanenor.app.presentation.player

import app.player.ChannelInfo

object PlayerChannelStore {
    var channelUrls: Array<String> = arrayOf()
    var channelTitles: Array<String> = arrayOf()
    var channelIds: Array<String> = arrayOf()
    var channelGroups: Array<String> = arrayOf()
    /**
     * Index into the parallel arrays; it stays 0 even when they are empty, so check the size
     * before indexing.
     */
    var currentIndex: Int = 0
    /**
     * LinkedHashMap keeps groups in insertion order.
     */
    var allGroups: LinkedHashMap<String, List<ChannelInfo>> = linkedMapOf()
    var channelChangedInPlayer = false
    var lastPlayedChannelId: String = ""
    var lastPlayedGroupTitle: String = ""

    fun clear() {
        channelUrls = arrayOf()
        channelTitles = arrayOf()
        channelIds = arrayOf()
        channelGroups = arrayOf()
        currentIndex = 0
        allGroups = linkedMapOf()
        channelChangedInPlayer = false
        lastPlayedChannelId = ""
        lastPlayedGroupTitle = ""
    }
}
