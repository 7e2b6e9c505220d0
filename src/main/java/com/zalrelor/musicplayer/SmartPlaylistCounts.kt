package com.zalrelor.musicplayer

import com.zalrelor.musicplayer.data.SmartPlaylist
import com.zalrelor.musicplayer.data.Song
import com.zalrelor.musicplayer.data.resolveSmartPlaylist

/** Считаем размеры интеллектуальных списков. */
fun smartPlaylistCounts(
    songs: List<Song>,
    counts: Map<Long, Int>,
    last: Map<Long, Long>,
    favs: Set<Long>,
): Map<SmartPlaylist, Int> =
    SmartPlaylist.entries.associateWith { resolveSmartPlaylist(it, songs, counts, last, favs).size }
