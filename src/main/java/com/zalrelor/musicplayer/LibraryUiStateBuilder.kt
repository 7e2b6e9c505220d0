/*
 * Builds the library list in three steps. It keeps favourites first, when that filter is on. It
 * then matches the query case-insensitively against title, artist or album, skipping this when the
 * query is blank. Last, it sorts by the chosen option, reading play counts or last-played times
 * from stats.
 */
package com.zalrelor.musicplayer

import com.zalrelor.musicplayer.data.SortOption

fun buildLibraryUiState(
    inputs: MainViewModel.FilterInputs,
    loading: Boolean,
    permissionRequired: Boolean,
    stats: MainViewModel.PlayStats,
): LibraryUiState {
    val base = inputs.allSongs.filter { song -> !inputs.favoritesOnly || song.id in inputs.favorites }
    val filtered = if (inputs.query.isBlank()) base else base.filter { song ->
        song.title.contains(inputs.query, true) ||
            song.artist.contains(inputs.query, true) ||
            song.album.contains(inputs.query, true)
    }
    val songs = when (inputs.sort) {
        SortOption.TITLE -> filtered.sortedBy { it.title }
        SortOption.ARTIST -> filtered.sortedBy { it.artist }
        SortOption.ALBUM -> filtered.sortedBy { it.album }
        SortOption.DURATION -> filtered.sortedByDescending { it.durationMs }
        // Songs missing from the map rank as 0 and, since the sort is stable, keep their filtered
        // order among the lowest.
        SortOption.MOST_PLAYED -> filtered.sortedByDescending { stats.counts[it.id] ?: 0 }
        SortOption.RECENTLY_PLAYED -> filtered.sortedByDescending { stats.last[it.id] ?: 0L }
    }
    return LibraryUiState(loading, permissionRequired, songs)
}
