/*
 * Builds the library screen by taking current values from shared state holders, forwarding user
 * actions to view model methods and turning taps on albums, artists, genres or folders into
 * navigation to a group detail route. Playlist, favorite and queue actions all end in view model
 * calls, while the permission request goes to the permission state.
 */
package com.zalrelor.musicplayer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.google.accompanist.permissions.PermissionState
import com.zalrelor.musicplayer.data.GroupType
import com.zalrelor.musicplayer.data.LibraryGroups
import com.zalrelor.musicplayer.data.LibraryTab
import com.zalrelor.musicplayer.data.Playlist
import com.zalrelor.musicplayer.data.SortOption
import com.zalrelor.musicplayer.ui.LibraryScreen

/**
 * Holds State objects rather than plain values, so each value is read only when the screen is
 * composed, not when this object is created.
 */
internal class LibraryDestination(
    private val viewModel: MainViewModel,
    private val permissionState: PermissionState,
    private val navController: NavHostController,
    private val padding: PaddingValues,
    private val libraryUiState: State<LibraryUiState>,
    private val searchQuery: State<String>,
    private val sortOption: State<SortOption>,
    private val showFavoritesOnly: State<Boolean>,
    private val favorites: State<Set<Long>>,
    private val playlists: State<List<Playlist>>,
    private val libraryTab: State<LibraryTab>,
    private val libraryGroups: State<LibraryGroups>,
    private val albumGridView: State<Boolean>,
) {
    /**
     * As an operator extension on AnimatedContentScope, an instance can be called like a function
     * with a back stack entry from inside that scope.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Reading each value here means a change to any of these states recomposes the screen.
        // Detail routes are keyed differently per group type: albums and artists by their id as a
        // string, genres by name and folders by path, and folder exclusion is also keyed by path.
        LibraryScreen(
            uiState = libraryUiState.value,
            searchQuery = searchQuery.value,
            sortOption = sortOption.value,
            showFavoritesOnly = showFavoritesOnly.value,
            favorites = favorites.value,
            playlists = playlists.value,
            onSearchChanged = viewModel::setSearchQuery,
            onSortSelected = viewModel::setSortOption,
            onToggleFavoritesFilter = viewModel::setShowFavoritesOnly,
            onSongClick = { song -> viewModel.playSong(song) },
            onToggleFavorite = viewModel::toggleFavorite,
            onAddToPlaylist = { playlist, song -> viewModel.addSongToPlaylist(playlist.id, song.id) },
            onCreatePlaylistWithTrack = { name, song ->
                viewModel.createPlaylistAndAddSong(name, song.id)
            },
            onPlayNext = { viewModel.playNext(listOf(it)) },
            onAddToQueue = { viewModel.addToQueue(listOf(it)) },
            onRequestPermission = { permissionState.launchPermissionRequest() },
            onRescan = { viewModel.rescanLibrary() },
            libraryTab = libraryTab.value,
            onTabSelected = viewModel::setLibraryTab,
            libraryGroups = libraryGroups.value,
            albumGridView = albumGridView.value,
            onToggleAlbumViewMode = viewModel::setAlbumGridView,
            onAlbumClick = { group ->
                navController.navigate(
                    groupDetailRoute(GroupType.ALBUM, group.id.toString()),
                )
            },
            onArtistClick = { group ->
                navController.navigate(
                    groupDetailRoute(GroupType.ARTIST, group.id.toString()),
                )
            },
            onGenreClick = { group ->
                navController.navigate(
                    groupDetailRoute(GroupType.GENRE, group.name),
                )
            },
            onFolderClick = { group ->
                navController.navigate(
                    groupDetailRoute(GroupType.FOLDER, group.path),
                )
            },
            onToggleExcludedFolder = { group ->
                viewModel.toggleExcludedFolder(group.path)
            },
            contentPadding = padding,
        )
    }
}
