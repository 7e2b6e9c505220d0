package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import com.zalrelor.musicplayer.LibraryUiState
import com.zalrelor.musicplayer.data.LibraryGroups
import com.zalrelor.musicplayer.data.LibraryTab
import com.zalrelor.musicplayer.data.SortOption

/**
 * Captures the whole argument list of one library content call, including the three changed words
 * and defaults. invoke can then repeat it with only composer and force differing.
 */
class LibraryContentRestart(
  val state: LibraryUiState,
  val query: String,
  val sortOption: SortOption,
  val expanded: Boolean,
  val selectedIds: Set<*>,
  val items: List<*>,
  val onItemClick: Function1<*, *>,
  val onSortChange: Function1<*, *>,
  val onSearchChange: Function1<*, *>,
  val onGroupChange: Function1<*, *>,
  val onTabChange: Function1<*, *>,
  val itemContent: Function2<*, *, *>,
  val groupContent: Function2<*, *, *>,
  val onSelect: Function1<*, *>,
  val onDismiss: Function1<*, *>,
  val onRefresh: Function0<*>,
  val onAction: Function0<*>,
  val tab: LibraryTab,
  val onPlay: Function1<*, *>,
  val groups: LibraryGroups,
  val visible: Boolean,
  val onLongPress: Function1<*, *>,
  val onAdd: Function1<*, *>,
  val onRemove: Function1<*, *>,
  val onShare: Function1<*, *>,
  val onDelete: Function1<*, *>,
  val onEdit: Function1<*, *>,
  val padding: PaddingValues,
  val changed: Int,
  val changed1: Int,
  val changed2: Int,
  val defaults: Int,
) : Function2<Composer?, Int, Unit> {
  override operator fun invoke(composer: Composer?, force: Int) {
    // Argument order must match restartLibraryContent exactly. Many neighbouring parameters share
    // the type Function1<*, *>, so a swap still compiles but wires the wrong callback.
    restartLibraryContent(
      state,
      query,
      sortOption,
      expanded,
      selectedIds,
      items,
      onItemClick,
      onSortChange,
      onSearchChange,
      onGroupChange,
      onTabChange,
      itemContent,
      groupContent,
      onSelect,
      onDismiss,
      onRefresh,
      onAction,
      tab,
      onPlay,
      groups,
      visible,
      onLongPress,
      onAdd,
      onRemove,
      onShare,
      onDelete,
      onEdit,
      padding,
      changed,
      changed1,
      changed2,
      defaults,
      composer,
      force,
    )
  }
}
