package com.zalrelor.musicplayer.data

enum class SmartPlaylist(val label: String) {
    FAVORITES("Favourites"), MOST_PLAYED("Most played"), RECENTLY_PLAYED("Recently played"),
}

/** How many songs the most-played and recently-played lists hold at most. */
const val SMART_PLAYLIST_LIMIT = 25

fun resolveSmartPlaylist(
    playlist: SmartPlaylist,
    songs: List<Song>,
    counts: Map<Long, Int>,
    last: Map<Long, Long>,
    favs: Set<Long>,
): List<Song> = when (playlist) {
    SmartPlaylist.FAVORITES -> songs.filter { it.id in favs }
    SmartPlaylist.MOST_PLAYED -> songs.filter { (counts[it.id] ?: 0) > 0 }
        .sortedByDescending { counts[it.id] }.take(SMART_PLAYLIST_LIMIT)
    SmartPlaylist.RECENTLY_PLAYED -> songs.filter { (last[it.id] ?: 0L) > 0L }
        .sortedByDescending { last[it.id] }.take(SMART_PLAYLIST_LIMIT)
}

/** Songs that are the same track: same title and artist, ignoring case and outer spaces. */
data class DuplicateGroup(val title: String, val artist: String, val songs: List<Song>)

fun List<Song>.findDuplicates(): List<DuplicateGroup> =
    groupBy { it.title.trim().lowercase() to it.artist.trim().lowercase() }.values
        .filter { it.size >= 2 }
        .map { DuplicateGroup(it[0].title, it[0].artist, it) }
