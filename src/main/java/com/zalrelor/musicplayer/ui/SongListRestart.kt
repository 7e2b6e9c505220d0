package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Captures one song list call for rerunning. Order must match restartSongList, since its Function1
 * callbacks are interchangeable to the type checker.
 */
class SongListRestart(
  val items: List<*>,
  val selectedIds: Set<*>,
  val onItemClick: Function1<*, *>,
  val onItemLongClick: Function1<*, *>,
  val onSelectionChange: Function1<*, *>,
  val onMoreClick: Function1<*, *>,
  val onDismiss: Function1<*, *>,
  val contentPadding: PaddingValues,
  val modifier: Modifier,
  val changed: Int,
  val defaults: Int,
) : Function2<Composer?, Int, Unit> {
  override operator fun invoke(composer: Composer?, force: Int) {
    restartSongList(
      items,
      selectedIds,
      onItemClick,
      onItemLongClick,
      onSelectionChange,
      onMoreClick,
      onDismiss,
      contentPadding,
      modifier,
      changed,
      defaults,
      composer,
      force,
    )
  }
}
