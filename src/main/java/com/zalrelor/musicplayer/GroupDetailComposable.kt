/*
 * Builds the detail screen for one song group (album, artist, genre or folder) from a navigation
 * entry's "type" and "key" arguments. Content parses the type, asks the view model for that
 * group's songs, and derives a title and subtitle from the first song or the key. It then hands
 * GroupDetailScreen remembered callbacks that play, shuffle or favorite within that same group. If
 * the type argument is absent or is not a GroupType name, nothing is drawn.
 */
package com.zalrelor.musicplayer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zalrelor.musicplayer.data.GroupType
import com.zalrelor.musicplayer.data.Song
import com.zalrelor.musicplayer.ui.GroupDetailScreen

internal class GroupDetailComposable(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
    private val favorites: State<Set<Long>>,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, it: NavBackStackEntry) {
        val typeStr = it.arguments?.getString("type")
        val groupKey = it.arguments?.getString("key") ?: ""
        // GroupType.valueOf throws on an unknown name; runCatching turns that into null, so a bad
        // or missing "type" takes the same path as an absent one.
        val groupType = typeStr?.let { t -> runCatching { GroupType.valueOf(t) }.getOrNull() }
        if (groupType != null) {
            val songs = viewModel.songsInGroup(groupType, groupKey)
            val first = songs.firstOrNull()
            // Album and artist titles come from the first song, with a generic label when the
            // group has no songs; genre shows the key itself; folder prefers a non-empty
            // folderName and otherwise falls back to the key.
            val title = when (groupType) {
                GroupType.ALBUM -> first?.album ?: "Album"
                GroupType.ARTIST -> first?.artist ?: "Artist"
                GroupType.GENRE -> groupKey
                GroupType.FOLDER -> first?.folderName?.takeIf { s -> s.isNotEmpty() } ?: groupKey
            }
            val n = songs.size
            // Only exactly one song is singular: 0 gives "0 tracks" and 3 gives "3 tracks".
            val trackLabel = if (n == 1) "1 track" else "$n tracks"
            val subtitle = when (groupType) {
                // With an empty album, or a first song lacking an artist, the subtitle starts with
                // the separator, e.g. " · 0 tracks".
                GroupType.ALBUM -> "${first?.artist ?: ""} · $trackLabel"
                GroupType.FOLDER -> groupKey
                else -> trackLabel
            }
            // Reading favorites.value here subscribes this composable, so it recomposes when the
            // favorite set changes.
            val localFavorites = favorites.value
            // Keyed on type and key so the lambda is rebuilt when another group is opened but
            // stays stable otherwise; passing the tapped song's id lets playback start at that
            // song within the group.
            val onSongPlay: (Song) -> Unit = remember(viewModel, groupType, groupKey) {
                { song: Song -> viewModel.playGroup(groupType, groupKey, song.id) }
            }
            val onPlayAll: () -> Unit = remember(viewModel, groupType, groupKey) {
                { viewModel.playGroup(groupType, groupKey) }
            }
            val onShuffle: () -> Unit = remember(viewModel, groupType, groupKey) {
                { viewModel.shuffleGroup(groupType, groupKey) }
            }
            val onToggleFavorite: (Long) -> Unit = remember(viewModel) { viewModel::toggleFavorite }
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            GroupDetailScreen(
                title = title,
                subtitle = subtitle,
                songs = songs,
                favoriteIds = localFavorites,
                onSongPlay = onSongPlay,
                onPlayAll = onPlayAll,
                onShuffle = onShuffle,
                onToggleFavorite = onToggleFavorite,
                onBack = onBack,
            )
        }
    }
}
