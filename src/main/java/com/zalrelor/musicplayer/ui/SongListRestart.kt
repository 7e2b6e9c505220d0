/*
 * Stores the arguments of one song list call, including its modifier and content padding, and on
 * invocation with a Composer and an Int forwards them unchanged to restartSongList with that
 * composer and Int last.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class SongListRestart(
  val songs: List<*>,
  val favorites: Set<*>,
  val onSongClick: Function1<*, *>,
  val onToggleFavorite: Function1<*, *>,
  val onPlayNext: Function1<*, *>,
  val onAddToQueue: Function1<*, *>,
  val onAddToPlaylist: Function1<*, *>,
  val contentPadding: PaddingValues,
  val modifier: Modifier,
  val changed: Int,
  val defaults: Int,
) : Function2<Composer?, Int, Unit> {
  /**
   * Five callbacks share Function1 here, so keeping their order in step with restartSongList is
   * what prevents mixed-up actions.
   */
  override operator fun invoke(composer: Composer?, force: Int) {
    restartSongList(
      songs,
      favorites,
      onSongClick,
      onToggleFavorite,
      onPlayNext,
      onAddToQueue,
      onAddToPlaylist,
      contentPadding,
      modifier,
      changed,
      defaults,
      composer,
      force,
    )
  }
}
