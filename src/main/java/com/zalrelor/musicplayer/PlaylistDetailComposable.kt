/*
 * Builds the detail screen for a single playlist chosen by the "playlistId" navigation argument.
 * Content finds that playlist in the observed list by id and asks the view model for its songs. It
 * then gives PlaylistDetailScreen remembered callbacks for playing, removing songs, renaming,
 * deleting and going back. When no playlist matches the id, nothing is drawn.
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
import com.zalrelor.musicplayer.ui.PlaylistDetailScreen

internal class PlaylistDetailComposable(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
    private val playlists: State<List<Playlist>>,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, it: NavBackStackEntry) {
        val playlistId = it.arguments?.getString("playlistId")
        // Reading playlists.value subscribes this composable, so the lookup reruns whenever the
        // playlist list changes.
        val playlist =
            playlists.value.firstOrNull { p -> p.id == playlistId }
        if (playlist != null) {
            val songs = viewModel.songsForPlaylist(playlist)
            // Keyed on the looked-up playlist, so when that value changes the callbacks are
            // rebuilt to capture the current one rather than an earlier copy.
            val onSongPlay: (Song) -> Unit = remember(viewModel, playlist) {
                { song: Song -> viewModel.playPlaylist(playlist, song.id) }
            }
            val onPlayAll: () -> Unit =
                remember(viewModel, playlist) { { viewModel.playPlaylist(playlist) } }
            val onRemoveSong: (Song) -> Unit = remember(viewModel, playlist) {
                { song: Song -> viewModel.removeSongFromPlaylist(playlist.id, song.id) }
            }
            val onRename: (String) -> Unit = remember(viewModel, playlist) {
                { newName: String -> viewModel.renamePlaylist(playlist.id, newName) }
            }
            // Deletes first and then pops the back stack, so the user leaves the screen of the
            // playlist just removed.
            val onDelete: () -> Unit = remember(viewModel, playlist, navController) {
                { viewModel.deletePlaylist(playlist.id); navController.popBackStack() }
            }
            // Going back needs only the navigation controller, so it is the only key.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            PlaylistDetailScreen(
                playlist = playlist,
                songs = songs,
                onSongPlay = onSongPlay,
                onPlayAll = onPlayAll,
                onRemoveSong = onRemoveSong,
                onRenamePlaylist = onRename,
                onDeletePlaylist = onDelete,
                onBack = onBack,
            )
        }
    }
}
