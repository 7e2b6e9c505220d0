/*
 * Runs the app's single activity and draws its whole Compose UI. The theme comes from five
 * settings that MainViewModel exposes as StateFlows, and each is collected with the lifecycle.
 * MainScreen builds a Scaffold with a top bar, an optional announcement banner, a mini player, a
 * navigation bar and a NavHost. The audio read permission is chosen by SDK level, and each change
 * in its grant is reported to the view model. Detail routes come from helper functions, so route
 * patterns and navigation calls share one format, and an update prompt is composed while the view
 * model holds a pending update.
 */
package com.zalrelor.musicplayer

import android.Manifest
import android.net.Uri
import android.os.*
import androidx.activity.*
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.*
import com.google.accompanist.permissions.*
import com.zalrelor.musicplayer.data.*
import com.zalrelor.musicplayer.playback.PlaybackUiState
import com.zalrelor.musicplayer.ui.*
import com.zalrelor.musicplayer.ui.components.BrandTopBar
import kotlinx.coroutines.flow.StateFlow

/**
 * The mini player hides while this route is on top, and tapping the mini player navigates here.
 */
const val NOW_PLAYING_ROUTE = "now_playing"

/** The route of a group's detail screen; the key is encoded, since folder paths hold slashes. */
fun groupDetailRoute(type: GroupType, key: String) = "group/${type.name}/${Uri.encode(key)}"

/**
 * This builds both the links and, when given "{playlistId}", the route pattern itself. Unlike
 * groupDetailRoute, it does not encode the id.
 */
fun playlistDetailRoute(playlistId: String) = "playlist/$playlistId"

/**
 * collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the flows
 * are not collected while the activity is in the background.
 */
@Composable
private fun <T> StateFlow<T>.asState() = collectAsStateWithLifecycle()

class MainActivity : ComponentActivity() {

    // viewModels() scopes the view model to the activity, so its state survives configuration
    // changes such as rotation.
    val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Changing any of these five settings recomposes the theme, which restyles the whole
            // tree under it.
            ZalreLorTheme(
                themeMode = viewModel.themeMode.asState().value,
                colorSkin = viewModel.colorSkin.asState().value,
                fontCombination = viewModel.fontCombination.asState().value,
                fontSizeScale = viewModel.fontSizeScale.asState().value,
                fontWeightPreference = viewModel.fontWeightPreference.asState().value,
            ) {
                MainScreen(viewModel)
            }
        }
    }
}

@Composable
private fun MainScreen(viewModel: MainViewModel) {
    // From API 33 audio files need READ_MEDIA_AUDIO; older devices ask for READ_EXTERNAL_STORAGE
    // instead.
    val permissionState = rememberPermissionState(
        if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_EXTERNAL_STORAGE,
    )
    val granted = permissionState.status.isGranted
    // The effect is keyed on the grant, so it reruns only when the grant flips. On first
    // composition it reports the starting value.
    LaunchedEffect(granted) { viewModel.onPermissionChanged(granted) }

    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    // These are kept as State objects rather than read here, so their values are read later inside
    // the screens that use them.
    val favorites = viewModel.favorites.asState()
    val playlists = viewModel.playlists.asState()
    val playbackState = viewModel.playbackState.asState()
    val queue = viewModel.queue.asState()
    val currentSong by viewModel.currentSong.asState()
    val miniPlayerColor = viewModel.miniPlayerColor.asState()
    val announcement by viewModel.announcement.asState()
    val pendingUpdate by viewModel.pendingUpdate.asState()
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
                // The mini player appears only when a song is current and now-playing is not the
                // visible route. launchSingleTop keeps repeated taps from stacking copies of the
                // now-playing screen.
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

    // While an update is pending, "update" opens its download URL through the platform URI handler
    // and "later" asks the view model to dismiss it.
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
    // This is the shared back action for the equalizer and duplicates screens, and it ignores
    // whether anything was popped.
    val back: () -> Unit = { navController.popBackStack() }
    // The library is the start destination, so popping back from any top-level route ends there.
    NavHost(navController, startDestination = "library") {
        composable("library") { entry ->
            val library = LibraryDestination(
                viewModel, permissionState, navController, padding,
                viewModel.libraryUiState.asState(),
                viewModel.searchQuery.asState(),
                viewModel.sortOption.asState(),
                viewModel.showFavoritesOnly.asState(),
                favorites, playlists,
                viewModel.libraryTab.asState(),
                viewModel.libraryGroups.asState(),
                viewModel.albumGridView.asState(),
            )
            with(library) { invoke(entry) }
        }
        composable("playlists") {
            val queueSongs by queue
            // Playlists are shown with only the ids of songs the library currently holds; stored
            // playlists are not changed. For example, a playlist of [1, 2, 3] with library ids {1,
            // 3} shows two songs.
            val inLibrary = viewModel.allSongs.asState().value.map { it.id }.toSet()
            PlaylistsScreen(
                playlists = playlists.value.map { p -> p.copy(songIds = p.songIds.filter { it in inLibrary }) },
                smartCounts = viewModel.smartPlaylistCounts.asState().value,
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
                viewModel.themeMode.asState(), playbackState,
                viewModel.colorSkin.asState(),
                viewModel.fontCombination.asState(),
                viewModel.fontSizeScale.asState(),
                viewModel.fontWeightPreference.asState(),
                viewModel.miniPlayerColor.asState(),
                viewModel.minTrackDuration.asState(),
                viewModel.excludeWhatsAppVoiceNotes.asState(),
                viewModel.excludedFolders.asState(),
                viewModel.duplicateGroups.asState(),
                viewModel.remoteUpdatesEnabled.asState(),
                viewModel.showRemoteBanners.asState(),
                viewModel.appConfigUrl.asState(),
            )(this, entry)
        }
        // Now-playing and the detail routes get the Scaffold padding from a wrapping Box, while
        // library and settings receive it as an argument.
        composable(NOW_PLAYING_ROUTE) { entry ->
            Box(Modifier.padding(padding)) {
                NowPlayingRouteContent(currentSong, viewModel, navController, playbackState, favorites, queue, playlists)
                    .invoke(this@composable, entry)
            }
        }
        // The key segment holds the Uri-encoded key made by groupDetailRoute, so folder paths with
        // slashes still match this single segment.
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
                    settings = viewModel.audioEffects.asState().value,
                    capabilities = viewModel.equalizerCapabilities,
                    onSettingsChange = viewModel::setAudioEffects,
                    onBack = back,
                )
            }
        }
        composable("duplicates") {
            Box(Modifier.padding(padding)) {
                DuplicatesScreen(
                    groups = viewModel.duplicateGroups.asState().value,
                    onSongClick = { viewModel.playSong(it) },
                    onBack = back,
                )
            }
        }
    }
}
