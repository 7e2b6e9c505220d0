/*
 * Bundles every argument of one library content call so that the call can be made again later. The
 * object stores the values and, when invoked as a function of a Composer and an Int, passes them
 * unchanged to restartLibraryContent, with that composer and Int appended at the end.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import com.zalrelor.musicplayer.LibraryUiState
import com.zalrelor.musicplayer.data.LibraryGroups
import com.zalrelor.musicplayer.data.LibraryTab
import com.zalrelor.musicplayer.data.SortOption

/**
 * Callbacks are kept as star-projected function types, so their parameter and result types are not
 * checked here; the three changed values and defaults are stored as given and forwarded without
 * being read or combined.
 */
class LibraryContentRestart(
  val uiState: LibraryUiState,
  val searchQuery: String,
  val sortOption: SortOption,
  val showFavoritesOnly: Boolean,
  val favorites: Set<*>,
  val playlists: List<*>,
  val onSearchChanged: Function1<*, *>,
  val onSortSelected: Function1<*, *>,
  val onToggleFavoritesFilter: Function1<*, *>,
  val onSongClick: Function1<*, *>,
  val onToggleFavorite: Function1<*, *>,
  val onAddToPlaylist: Function2<*, *, *>,
  val onCreatePlaylistWithTrack: Function2<*, *, *>,
  val onPlayNext: Function1<*, *>,
  val onAddToQueue: Function1<*, *>,
  val onRequestPermission: Function0<*>,
  val onRescan: Function0<*>,
  val libraryTab: LibraryTab,
  val onTabSelected: Function1<*, *>,
  val libraryGroups: LibraryGroups,
  val albumGridView: Boolean,
  val onToggleAlbumViewMode: Function1<*, *>,
  val onAlbumClick: Function1<*, *>,
  val onArtistClick: Function1<*, *>,
  val onGenreClick: Function1<*, *>,
  val onFolderClick: Function1<*, *>,
  val onToggleExcludedFolder: Function1<*, *>,
  val contentPadding: PaddingValues,
  val changed: Int,
  val changed1: Int,
  val changed2: Int,
  val defaults: Int,
) : Function2<Composer?, Int, Unit> {
  /**
   * Each invocation replays the same captured values, so a call made after state has moved on
   * still passes what was held at construction; only composer and force vary between calls.
   */
  override operator fun invoke(composer: Composer?, force: Int) {
    // Argument order must match restartLibraryContent's parameter list exactly, since many
    // neighbours share a type such as Function1 or Int and a swap would still compile.
    restartLibraryContent(
      uiState,
      searchQuery,
      sortOption,
      showFavoritesOnly,
      favorites,
      playlists,
      onSearchChanged,
      onSortSelected,
      onToggleFavoritesFilter,
      onSongClick,
      onToggleFavorite,
      onAddToPlaylist,
      onCreatePlaylistWithTrack,
      onPlayNext,
      onAddToQueue,
      onRequestPermission,
      onRescan,
      libraryTab,
      onTabSelected,
      libraryGroups,
      albumGridView,
      onToggleAlbumViewMode,
      onAlbumClick,
      onArtistClick,
      onGenreClick,
      onFolderClick,
      onToggleExcludedFolder,
      contentPadding,
      changed,
      changed1,
      changed2,
      defaults,
      composer,
      force,
    )
  }
}
