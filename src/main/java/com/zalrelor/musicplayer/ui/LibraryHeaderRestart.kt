/*
 * Captures the arguments of one library header call and, when invoked with a Composer and an Int,
 * hands them unchanged to restartLibraryHeader followed by that composer and Int, so the header
 * call can be repeated with identical inputs.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.runtime.Composer
import com.zalrelor.musicplayer.data.LibraryTab
import com.zalrelor.musicplayer.data.SortOption

class LibraryHeaderRestart(
  val query: String,
  val sortOption: SortOption,
  val showFavoritesOnly: Boolean,
  val onSearchChanged: Function1<*, *>,
  val onSortSelected: Function1<*, *>,
  val onToggleFavoritesFilter: Function1<*, *>,
  val onRescan: Function0<*>,
  val libraryTab: LibraryTab,
  val onTabSelected: Function1<*, *>,
  val albumGridView: Boolean,
  val onToggleAlbumViewMode: Function1<*, *>,
  val changed: Int,
  val defaults: Int,
) : Function2<Composer?, Int, Unit> {
  /**
   * Order must follow restartLibraryHeader, since several arguments share Function1 or Boolean
   * types and a swap would still compile.
   */
  override operator fun invoke(composer: Composer?, force: Int) {
    restartLibraryHeader(
      query,
      sortOption,
      showFavoritesOnly,
      onSearchChanged,
      onSortSelected,
      onToggleFavoritesFilter,
      onRescan,
      libraryTab,
      onTabSelected,
      albumGridView,
      onToggleAlbumViewMode,
      changed,
      defaults,
      composer,
      force,
    )
  }
}
