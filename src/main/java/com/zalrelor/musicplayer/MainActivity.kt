package com.zalrelor.musicplayer

import android.Manifest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.zalrelor.musicplayer.data.GroupType
import com.zalrelor.musicplayer.data.Playlist
import com.zalrelor.musicplayer.data.Song
import com.zalrelor.musicplayer.playback.PlaybackUiState
import com.zalrelor.musicplayer.ui.AnnouncementBanner
import com.zalrelor.musicplayer.ui.DuplicatesScreen
import com.zalrelor.musicplayer.ui.EqualizerScreen
import com.zalrelor.musicplayer.ui.MiniPlayer
import com.zalrelor.musicplayer.ui.PlaylistsScreen
import com.zalrelor.musicplayer.ui.UpdatePrompt
import com.zalrelor.musicplayer.ui.ZalreLorTheme
import com.zalrelor.musicplayer.ui.components.BrandTopBar

const val NOW_PLAYING_ROUTE = "now_playing"

/** The route of a group's detail screen; the key is encoded, since folder paths hold slashes. */
fun groupDetailRoute(type: GroupType, key: String) = "group/${type.name}/${Uri.encode(key)}"

fun playlistDetailRoute(playlistId: String) = "playlist/$playlistId"

class MainActivity : ComponentActivity() {

    val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val vm = viewModel
            ZalreLorTheme(
                themeMode = vm.themeMode.collectAsStateWithLifecycle().value,
                colorSkin = vm.colorSkin.collectAsStateWithLifecycle().value,
                fontCombination = vm.fontCombination.collectAsStateWithLifecycle().value,
                fontSizeScale = vm.fontSizeScale.collectAsStateWithLifecycle().value,
                fontWeightPreference = vm.fontWeightPreference.collectAsStateWithLifecycle().value,
            ) {
                MainScreen(vm)
            }
        }
    }
}

@Composable
private fun MainScreen(viewModel: MainViewModel) {
    val permissionState = rememberPermissionState(
        if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_EXTERNAL_STORAGE,
    )
    val granted = permissionState.status.isGranted
    LaunchedEffect(granted) { viewModel.onPermissionChanged(granted) }

    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val favorites = viewModel.favorites.collectAsStateWithLifecycle()
    val playlists = viewModel.playlists.collectAsStateWithLifecycle()
    val playbackState = viewModel.playbackState.collectAsStateWithLifecycle()
    val queue = viewModel.queue.collectAsStateWithLifecycle()
    val currentSong by viewModel.currentSong.collectAsStateWithLifecycle()
    val miniPlayerColor = viewModel.miniPlayerColor.collectAsStateWithLifecycle()
    val announcement by viewModel.announcement.collectAsStateWithLifecycle()
    val pendingUpdate by viewModel.pendingUpdate.collectAsStateWithLifecycle()
    val uriHandler = LocalUriHandler.current

    Scaffold(
        topBar = {
            Column {
                BrandTopBar()
                announcement?.let { AnnouncementBanner(it, onDismiss = { viewModel.dismissAnnouncement() }) }
            }
        },
        bottomBar = {
            Column {
                val route = backStackEntry?.destination?.route
                currentSong?.takeIf { route != NOW_PLAYING_ROUTE }?.let { song ->
                    MiniPlayer(
                        song = song,
                        isPlaying = playbackState.value.isPlaying,
                        color = miniPlayerColor.value,
                        onPlayPause = TogglePlayPauseAction(viewModel),
                        onNext = SkipToNextAction(viewModel),
                        onClick = { navController.navigate(NOW_PLAYING_ROUTE) { launchSingleTop = true } },
                    )
                }
                NavigationBar { NavigationBarContent(route, navController)(this) }
            }
        },
    ) { padding ->
        AppNavHost(viewModel, navController, permissionState, padding, favorites, playlists, playbackState, queue, currentSong)
    }

    pendingUpdate?.let { update ->
        UpdatePrompt(update, onUpdate = { uriHandler.openUri(update.downloadUrl) }, onLater = { viewModel.dismissUpdate() })
    }
}

@Composable
private fun AppNavHost(
    viewModel: MainViewModel,
    navController: NavHostController,
    permissionState: PermissionState,
    padding: PaddingValues,
    favorites: State<Set<Long>>,
    playlists: State<List<Playlist>>,
    playbackState: State<PlaybackUiState>,
    queue: State<List<Song>>,
    currentSong: Song?,
) {
    val back: () -> Unit = { navController.popBackStack() }
    NavHost(navController, startDestination = "library") {
        composable("library") { entry ->
            val library = LibraryDestination(
                viewModel, permissionState, navController, padding,
                viewModel.libraryUiState.collectAsStateWithLifecycle(),
                viewModel.searchQuery.collectAsStateWithLifecycle(),
                viewModel.sortOption.collectAsStateWithLifecycle(),
                viewModel.showFavoritesOnly.collectAsStateWithLifecycle(),
                favorites, playlists,
                viewModel.libraryTab.collectAsStateWithLifecycle(),
                viewModel.libraryGroups.collectAsStateWithLifecycle(),
                viewModel.albumGridView.collectAsStateWithLifecycle(),
            )
            with(library) { invoke(entry) }
        }
        composable("playlists") {
            val queueSongs by queue
            val inLibrary = viewModel.allSongs.collectAsStateWithLifecycle().value.map { it.id }.toSet()
            PlaylistsScreen(
                playlists = playlists.value.map { p -> p.copy(songIds = p.songIds.filter { it in inLibrary }) },
                smartCounts = viewModel.smartPlaylistCounts.collectAsStateWithLifecycle().value,
                canSaveQueue = queueSongs.isNotEmpty(),
                onPlaylistClick = { navController.navigate(playlistDetailRoute(it.id)) },
                onSmartPlaylistClick = { viewModel.playSmartPlaylist(it) },
                onCreatePlaylist = CreatePlaylistRef(viewModel),
                onSaveQueueAsPlaylist = { viewModel.saveQueueAsPlaylist(it) },
                contentPadding = padding,
            )
        }
        composable("settings") { entry ->
            SettingsRouteContent(
                viewModel, navController, padding,
                viewModel.themeMode.collectAsStateWithLifecycle(), playbackState,
                viewModel.colorSkin.collectAsStateWithLifecycle(),
                viewModel.fontCombination.collectAsStateWithLifecycle(),
                viewModel.fontSizeScale.collectAsStateWithLifecycle(),
                viewModel.fontWeightPreference.collectAsStateWithLifecycle(),
                viewModel.miniPlayerColor.collectAsStateWithLifecycle(),
                viewModel.minTrackDuration.collectAsStateWithLifecycle(),
                viewModel.excludeWhatsAppVoiceNotes.collectAsStateWithLifecycle(),
                viewModel.excludedFolders.collectAsStateWithLifecycle(),
                viewModel.duplicateGroups.collectAsStateWithLifecycle(),
                viewModel.remoteUpdatesEnabled.collectAsStateWithLifecycle(),
                viewModel.showRemoteBanners.collectAsStateWithLifecycle(),
                viewModel.appConfigUrl.collectAsStateWithLifecycle(),
            )(this, entry)
        }
        composable(NOW_PLAYING_ROUTE) { entry ->
            Box(Modifier.padding(padding)) {
                NowPlayingRouteContent(currentSong, viewModel, navController, playbackState, favorites, queue, playlists)
                    .invoke(this@composable, entry)
            }
        }
        composable("group/{type}/{key}") { entry ->
            Box(Modifier.padding(padding)) {
                GroupDetailComposable(viewModel, navController, favorites).Content(this@composable, entry)
            }
        }
        composable(playlistDetailRoute("{playlistId}")) { entry ->
            Box(Modifier.padding(padding)) {
                PlaylistDetailComposable(viewModel, navController, playlists).Content(this@composable, entry)
            }
        }
        composable("equalizer") {
            Box(Modifier.padding(padding)) {
                EqualizerScreen(
                    settings = viewModel.audioEffects.collectAsStateWithLifecycle().value,
                    capabilities = viewModel.equalizerCapabilities,
                    onSettingsChange = viewModel::setAudioEffects,
                    onBack = back,
                )
            }
        }
        composable("duplicates") {
            Box(Modifier.padding(padding)) {
                DuplicatesScreen(
                    groups = viewModel.duplicateGroups.collectAsStateWithLifecycle().value,
                    onSongClick = { viewModel.playSong(it) },
                    onBack = back,
                )
            }
        }
    }
}
