/*
 * Builds the now-playing screen for a navigation destination: reads the current playback,
 * favorites, queue and playlist values from their State holders, derives whether the held song is
 * a favorite, and passes these to NowPlayingScreen with remembered callbacks that forward to the
 * view model or pop the back stack. Reading each State's value inside the composable makes it
 * recompose when that state changes. The song is fixed at construction, so showing another song
 * takes a new instance.
 */
package com.zalrelor.musicplayer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zalrelor.musicplayer.data.Playlist
import com.zalrelor.musicplayer.data.Song
import com.zalrelor.musicplayer.playback.PlaybackUiState
import com.zalrelor.musicplayer.ui.NowPlayingScreen

/** Content of the "now playing" navigation destination. */
class NowPlayingRouteContent(
    private val currentSong: Song?,
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
    private val playbackUiState: State<PlaybackUiState>,
    private val favoritesState: State<Set<Long>>,
    private val queueState: State<List<Song>>,
    private val playlistsState: State<List<Playlist>>,
) {

    @Composable
    fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val playbackState = playbackUiState.value
        // With no song this is false; with a song whose id is 7 and favorites {7, 9}, it is true.
        val isFavorite = currentSong?.let { favoritesState.value.contains(it.id) } ?: false
        val queue = queueState.value

        // Callbacks are remembered per view model so they keep their identity across recompositions
        val onPlayPause: () -> Unit = remember(viewModel) { viewModel::togglePlayPause }
        val onNext: () -> Unit = remember(viewModel) { viewModel::skipToNext }
        val onPrevious: () -> Unit = remember(viewModel) { viewModel::skipToPrevious }
        val onSeek = remember(viewModel) { viewModel::seekTo }
        val onShuffle: () -> Unit = remember(viewModel) { viewModel::toggleShuffle }
        val onRepeat: () -> Unit = remember(viewModel) { viewModel::cycleRepeatMode }
        // Keyed on the song as well, because the lambda captures it; without that key a remembered
        // lambda could keep toggling an earlier song's id.
        val onToggleFavorite: () -> Unit = remember(currentSong, viewModel) {
            {
                // The smart cast to non-null works because currentSong is a private val.
                if (currentSong != null) {
                    viewModel.toggleFavorite(currentSong.id)
                }
            }
        }
        val onQueueItemClick = remember(viewModel) { viewModel::playQueueItem }
        val onRemoveFromQueue = remember(viewModel) { viewModel::removeFromQueue }
        val onClearQueue: () -> Unit = remember(viewModel) { viewModel::clearQueue }
        val onShuffleQueue: () -> Unit = remember(viewModel) { viewModel::shuffleQueue }
        val onCancelSleepTimer: () -> Unit = remember(viewModel) { viewModel::cancelSleepTimer }
        val onResetPlaybackSpeed: () -> Unit = remember(viewModel) { viewModel::resetPlaybackSpeed }
        val onSleepTimer = remember(viewModel) { viewModel::setSleepTimer }
        val onMoveQueueItem = remember(viewModel) { viewModel::moveQueueItem }
        val onPlaybackSpeed = remember(viewModel) { viewModel::setPlaybackSpeed }
        val onAddToPlaylist: (Long) -> Unit = remember(viewModel) { viewModel::addCurrentSongToPlaylist }
        val onBack: () -> Unit = remember(navController) {
            {
                // The Boolean that popBackStack returns is ignored.
                navController.popBackStack()
            }
        }

        // All arguments except playlists are positional, so their order must match
        // NowPlayingScreen's parameter order exactly.
        NowPlayingScreen(
            currentSong,
            playbackState,
            isFavorite,
            queue,
            onPlayPause,
            onNext,
            onPrevious,
            onSeek,
            onShuffle,
            onRepeat,
            onToggleFavorite,
            onQueueItemClick,
            onRemoveFromQueue,
            onClearQueue,
            onShuffleQueue,
            onCancelSleepTimer,
            onResetPlaybackSpeed,
            onSleepTimer,
            onMoveQueueItem,
            onPlaybackSpeed,
            onAddToPlaylist,
            onBack,
            playlists = playlistsState.value,
        )
    }
}
