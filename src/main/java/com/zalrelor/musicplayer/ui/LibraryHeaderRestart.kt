package com.zalrelor.musicplayer.ui

import androidx.compose.runtime.Composer
import com.zalrelor.musicplayer.data.LibraryTab
import com.zalrelor.musicplayer.data.SortOption

/**
 * Holds every argument of one library header call so invoke can rerun it with a fresh composer.
 * changed and defaults pass through as captured, and only force varies per call.
 */
class LibraryHeaderRestart(
  val query: String,
  val sortOption: SortOption,
  val expanded: Boolean,
  val onSortSelected: Function1<*, *>,
  val onTabSelected: Function1<*, *>,
  val onGroupSelected: Function1<*, *>,
  val onClear: Function0<*>,
  val tab: LibraryTab,
  val onTabChange: Function1<*, *>,
  val selected: Boolean,
  val onItemClick: Function1<*, *>,
  val changed: Int,
  val defaults: Int,
) : Function2<Composer?, Int, Unit> {
  override operator fun invoke(composer: Composer?, force: Int) {
    restartLibraryHeader(
      query,
      sortOption,
      expanded,
      onSortSelected,
      onTabSelected,
      onGroupSelected,
      onClear,
      tab,
      onTabChange,
      selected,
      onItemClick,
      changed,
      defaults,
      composer,
      force,
    )
  }
}
