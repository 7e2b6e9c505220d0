/*
 * Immutable value holding a loading flag, a permission-needed flag and a song list; defaults mean
 * still loading with no songs.
 */
package com.zalrelor.musicplayer

import com.zalrelor.musicplayer.data.Song

data class LibraryUiState(
    val isLoading: Boolean = true,
    val permissionRequired: Boolean = false,
    val songs: List<Song> = emptyList(),
)
