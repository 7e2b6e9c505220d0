/*
 * Holds the app's screen state and passes user actions to the player and the user-data repository.
 * Scanned songs, saved settings and play statistics are combined into eagerly started StateFlows
 * for the UI; setters either write a MutableStateFlow or launch a repository edit. Granting
 * permission starts a scan, and after the first scan the saved queue is restored once; from then
 * on a loop saves queue and position every few seconds. Tracks of ten minutes or more keep a
 * resume position, applied when they start and cleared when they finish. The remote config is
 * fetched again whenever its flag or URL changes.
 */
package com.zalrelor.musicplayer

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalrelor.musicplayer.data.*
import com.zalrelor.musicplayer.data.StoredAudioEffects
import com.zalrelor.musicplayer.playback.*
import com.zalrelor.musicplayer.playback.AudioEffectSettings
import java.net.URL
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*

private const val BOOKMARK_MIN_DURATION_MS = 10 * 60 * 1000L
/**
 * Period of the save loop in init; saveQueue skips the write when nothing changed since the last
 * save.
 */
private const val SAVE_INTERVAL_MS = 5000L

/**
 * Arguments are positional, so their order must match the AudioEffectSettings constructor.
 */
private fun StoredAudioEffects.toEngineSettings() = AudioEffectSettings(
    equalizerEnabled, bandLevels, presetIndex, bassBoost, virtualizer, reverbPreset, loudnessGain, skipSilence,
)

class MainViewModel(application: Application) : AndroidViewModel(application) {

    // Bundles the five inputs the library list depends on, so they pass through one typed combine,
    // which takes at most five flows.
    data class FilterInputs(
        val allSongs: List<Song>,
        val query: String,
        val sort: SortOption,
        val favoritesOnly: Boolean,
        val favorites: Set<Long>,
    )

    // Play counts and last-played timestamps keyed by song id, used for sorting and smart
    // playlists.
    data class PlayStats(val counts: Map<Long, Int>, val last: Map<Long, Long>)

    val repository = UserDataRepository(application)
    // Receives viewModelScope and the two callbacks below; it is released in onCleared.
    private val player = PlayerController(application, viewModelScope, ::onSongStarted, ::onSongCompleted)

    // Eager sharing starts collecting at construction, so .value is current at once; actions such
    // as play and songsForPlaylist read .value directly.
    private fun <T> Flow<T>.state(initial: T): StateFlow<T> = stateIn(viewModelScope, SharingStarted.Eagerly, initial)

    // Library
    private val scannedSongs = MutableStateFlow<List<Song>>(emptyList())
    // Starts true so the list shows loading before the first scan finishes.
    private val scanning = MutableStateFlow(true)
    // Null until the screen reports; false means denied, which turns loading off and sets
    // permissionRequired.
    private val permissionGranted = MutableStateFlow<Boolean?>(null)
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery
    private val _sortOption = MutableStateFlow(SortOption.TITLE)
    val sortOption: StateFlow<SortOption> = _sortOption
    private val _showFavoritesOnly = MutableStateFlow(false)
    val showFavoritesOnly: StateFlow<Boolean> = _showFavoritesOnly
    private val _libraryTab = MutableStateFlow(LibraryTab.SONGS)
    val libraryTab: StateFlow<LibraryTab> = _libraryTab
    private val _albumGridView = MutableStateFlow(true)
    val albumGridView: StateFlow<Boolean> = _albumGridView

    val favorites = repository.favorites.state(emptySet())
    val playlists = repository.playlists.state(emptyList())
    val minTrackDuration = repository.minTrackDuration.state(MinTrackDuration.OFF)
    val excludeWhatsAppVoiceNotes = repository.excludeWhatsAppVoiceNotes.state(true)
    val excludedFolders = repository.excludedFolders.state(emptySet())

    // The scan after the duration, voice-note and excluded-folder filters; every list the actions
    // play from is drawn from this.
    val allSongs: StateFlow<List<Song>> =
        combine(scannedSongs, minTrackDuration, excludeWhatsAppVoiceNotes, excludedFolders) { songs, min, voice, excluded ->
            songs.filterLibrary(min, voice, excluded)
        }.state(emptyList())

    private val playStats = combine(repository.playCounts, repository.lastPlayed, ::buildPlayStats)
        .state(PlayStats(emptyMap(), emptyMap()))

    // Loading holds only while scanning and permission isn't denied. For example, scanning with
    // granted null gives loading true, while granted false gives loading false and
    // permissionRequired true.
    val libraryUiState: StateFlow<LibraryUiState> = combine(
        combine(allSongs, _searchQuery, _sortOption, _showFavoritesOnly, favorites, ::FilterInputs),
        scanning, permissionGranted, playStats,
    ) { inputs, loading, granted, stats ->
        buildLibraryUiState(inputs, loading && granted != false, granted == false, stats)
    }.state(LibraryUiState())

    // Besides allSongs, the builder receives the scan filtered by duration and voice notes but
    // with an empty exclusion set, plus the excluded set itself.
    val libraryGroups: StateFlow<LibraryGroups> = combine(
        allSongs, scannedSongs, minTrackDuration, excludeWhatsAppVoiceNotes, excludedFolders,
    ) { songs, scanned, min, voice, excluded ->
        buildLibraryGroups(songs, scanned.filterLibrary(min, voice, emptySet()), excluded)
    }.state(LibraryGroups())

    // Recomputed for every new library list.
    val duplicateGroups: StateFlow<List<DuplicateGroup>> = allSongs.computeDuplicateGroups().state(emptyList())

    // Resolves every smart playlist in full just to count it, again on each change of songs, stats
    // or favourites.
    val smartPlaylistCounts: StateFlow<Map<SmartPlaylist, Int>> =
        combine(allSongs, playStats, favorites) { songs, stats, favs ->
            smartPlaylistCounts(songs, stats.counts, stats.last, favs)
        }.state(emptyMap())

    // Settings
    val themeMode = repository.themeMode.state(ThemeMode.DARK)
    val colorSkin = repository.colorSkin.state(ColorSkin.VIBE_RED)
    val fontCombination = repository.fontCombination.state(FontCombination.ROBOTO_OPEN_SANS)
    val fontSizeScale = repository.fontSizeScale.state(FontSizeScale.DEFAULT)
    val fontWeightPreference = repository.fontWeightPreference.state(FontWeightPreference.DEFAULT)
    val miniPlayerColor = repository.miniPlayerColor.state(null)
    val audioEffects = repository.audioEffects.state(StoredAudioEffects())
    // Read from the player on each access, not cached.
    val equalizerCapabilities: EqualizerCapabilities get() = player.equalizerCapabilities

    // Playback
    val playbackState: StateFlow<PlaybackUiState> = player.state
    val queue: StateFlow<List<Song>> = player.queue
    // Null when the queue is empty or currentIndex falls outside it.
    val currentSong: StateFlow<Song?> = combine(queue, playbackState) { q, s -> q.getOrNull(s.currentIndex) }.state(null)

    // Remote config
    val remoteUpdatesEnabled = repository.remoteUpdatesEnabled.state(true)
    val showRemoteBanners = repository.showRemoteBanners.state(true)
    val appConfigUrl = repository.appConfigUrl.state("")
    private val remoteConfig = repository.cachedRemoteConfig.state(null)
    val pendingUpdate: StateFlow<RemoteAppVersion?> =
        combine(remoteConfig, repository.dismissedUpdateCode, ::pendingUpdate).state(null)
    // An announcement shows only while banners are on and its id is above the last one seen;
    // dismissing stores its id, which hides it and any with a lower id.
    val announcement: StateFlow<RemoteAnnouncement?> =
        combine(remoteConfig, showRemoteBanners, repository.lastSeenAnnouncement) { config, show, seen ->
            config?.announcement?.takeIf { show && it.id > seen }
        }.state(null)

    // Set at the first restore attempt. Until then saveQueue writes nothing, so the empty startup
    // queue can't overwrite the stored one.
    private var restored = false
    // Last snapshot written, compared against to skip identical saves.
    private var lastSaved: SavedQueue? = null
    // Song id to resume position, kept as an eager state so onSongStarted can read it
    // synchronously.
    private val bookmarks = repository.bookmarks.state(emptyMap())

    init {
        viewModelScope.launch {
            // distinctUntilChanged keeps identical settings from being applied again.
            repository.audioEffects.distinctUntilChanged().collect { player.applyEffects(it.toEngineSettings()) }
        }
        viewModelScope.launch {
            // Turning updates off maps to null and fetches nothing. Turning them back on with the
            // same URL fetches again, because the value goes from null to the URL.
            combine(repository.remoteUpdatesEnabled, repository.appConfigUrl) { on, url -> url.takeIf { on } }
                .distinctUntilChanged()
                .collect { url -> if (url != null) fetchRemoteConfig(url) }
        }
        // Runs for the ViewModel's lifetime and stops when viewModelScope is cancelled.
        viewModelScope.launch {
            while (true) {
                delay(SAVE_INTERVAL_MS)
                saveQueue()
            }
        }
    }

    /** The audio permission's state from the screen; granting it scans the library. */
    fun onPermissionChanged(granted: Boolean) {
        // Repeated reports of the same state neither rescan nor change anything.
        if (permissionGranted.value == granted) return
        permissionGranted.value = granted
        if (granted) rescanLibrary()
    }

    fun rescanLibrary() {
        viewModelScope.launch {
            scanning.value = true
            // The scan runs on the IO dispatcher, and its result replaces the previous list
            // wholesale.
            scannedSongs.value = withContext(Dispatchers.IO) { scanAudio(getApplication()) }
            scanning.value = false
            // Restoring waits for the scan because saved ids are matched against the scanned
            // songs.
            restoreQueue()
        }
    }

    private suspend fun restoreQueue() {
        if (restored) return
        restored = true
        // With no saved queue, restored still stays true, so periodic saving begins.
        val saved = repository.savedQueue.first() ?: return
        // A queue the user already started takes precedence over the saved one.
        if (player.queue.value.isNotEmpty()) return
        val byId = scannedSongs.value.associateBy { it.id }
        // Ids no longer in the scan are dropped, and saved order is kept.
        val songs = saved.songIds.mapNotNull(byId::get)
        if (songs.isNotEmpty()) {
            // The index counts surviving songs before the saved index. For example, ids [a,b,c,d]
            // with index 2 and b missing give songs [a,c,d]; one survivor precedes, so index 1 (c)
            // is chosen. The queue is restored paused at the saved position.
            player.setQueue(songs, saved.songIds.take(saved.currentIndex).count(byId::containsKey).coerceIn(songs.indices), saved.positionMs, play = false)
        }
    }

    private suspend fun saveQueue() {
        if (!restored) return
        val saved = SavedQueue(queue.value.map { it.id }, playbackState.value.currentIndex, player.positionMs)
        // An unchanged snapshot skips both the queue write and the bookmark write.
        if (saved == lastSaved) return
        lastSaved = saved
        repository.setSavedQueue(saved)
        val song = player.currentSong ?: return
        // Long tracks also store their position as a bookmark on every save that changed
        // something.
        if (song.durationMs >= BOOKMARK_MIN_DURATION_MS) repository.setBookmark(song.id, saved.positionMs)
    }

    private fun onSongStarted(song: Song) {
        // Read at once: a queue save in between would overwrite the bookmark with the new start.
        if (song.durationMs >= BOOKMARK_MIN_DURATION_MS) bookmarks.value[song.id]?.let { player.seekTo(it) }
        // Records the play with the current wall-clock time, asynchronously.
        viewModelScope.launch { repository.recordPlay(song.id, System.currentTimeMillis()) }
    }

    private fun onSongCompleted(song: Song) {
        // Clearing the bookmark means onSongStarted finds none next time and doesn't seek.
        if (song.durationMs >= BOOKMARK_MIN_DURATION_MS) viewModelScope.launch { repository.setBookmark(song.id, null) }
    }

    private suspend fun fetchRemoteConfig(url: String) {
        // Any failure in fetching or parsing yields null and leaves the cached config as it was.
        val config = withContext(Dispatchers.IO) {
            runCatching { repository.json.decodeFromString(RemoteConfig.serializer(), URL(url).readText()) }.getOrNull()
        } ?: return
        repository.setCachedRemoteConfig(config)
    }

    // Fires a repository call in viewModelScope; callers get no Job back.
    private fun launchEdit(block: suspend UserDataRepository.() -> Unit) {
        viewModelScope.launch { repository.block() }
    }

    // Library actions
    fun setSearchQuery(query: String) { _searchQuery.value = query }
    fun setSortOption(option: SortOption) { _sortOption.value = option }
    fun setShowFavoritesOnly(enabled: Boolean) { _showFavoritesOnly.value = enabled }
    fun setLibraryTab(tab: LibraryTab) { _libraryTab.value = tab }
    fun setAlbumGridView(enabled: Boolean) { _albumGridView.value = enabled }
    fun toggleFavorite(id: Long) = launchEdit { toggleFavorite(id) }
    fun toggleExcludedFolder(path: String) = launchEdit { toggleExcludedFolder(path) }

    // Keys are strings, so album and artist ids compare by toString; for example, key "42" matches
    // albumId 42.
    fun songsInGroup(type: GroupType, key: String): List<Song> = allSongs.value.filter {
        when (type) {
            GroupType.ALBUM -> it.albumId.toString() == key
            GroupType.ARTIST -> it.artistId.toString() == key
            GroupType.GENRE -> it.genre == key
            GroupType.FOLDER -> it.folderPath == key
        }
    }

    // Playback actions
    private fun play(songs: List<Song>, startId: Long? = null) {
        if (songs.isEmpty()) return
        // Starts at startId's index, or at 0 when startId is null or absent, since indexOfFirst
        // then gives -1.
        player.setQueue(songs, songs.indexOfFirst { it.id == startId }.coerceAtLeast(0))
    }

    /** Plays the library's list as shown, from [song]. */
    fun playSong(song: Song) {
        // Plays the filtered, sorted list as shown; a song not in it plays alone.
        val shown = libraryUiState.value.songs
        if (song in shown) play(shown, song.id) else play(listOf(song))
    }

    fun playGroup(type: GroupType, key: String, startSongId: Long? = null) = play(songsInGroup(type, key), startSongId)
    fun shuffleGroup(type: GroupType, key: String) = play(songsInGroup(type, key).shuffled())
    fun playPlaylist(playlist: Playlist, startSongId: Long? = null) = play(songsForPlaylist(playlist), startSongId)

    fun playSmartPlaylist(playlist: SmartPlaylist) = play(
        resolveSmartPlaylist(playlist, allSongs.value, playStats.value.counts, playStats.value.last, favorites.value),
    )

    fun playNext(songs: List<Song>) = player.playNext(songs)
    fun addToQueue(songs: List<Song>) = player.addToQueue(songs)
    fun togglePlayPause() = player.togglePlayPause()
    fun skipToNext() = player.skipToNext()
    fun skipToPrevious() = player.skipToPrevious()
    fun seekTo(positionMs: Long) = player.seekTo(positionMs)
    fun toggleShuffle() = player.toggleShuffle()
    fun cycleRepeatMode() = player.cycleRepeatMode()
    fun playQueueItem(index: Int) = player.playQueueItem(index)
    fun removeFromQueue(index: Int) = player.removeFromQueue(index)
    fun moveQueueItem(from: Int, to: Int) = player.moveQueueItem(from, to)
    fun clearQueue() = player.clearQueue()
    fun shuffleQueue() = player.shuffleQueue()
    fun setPlaybackSpeed(speed: Float) = player.setSpeed(speed)
    fun resetPlaybackSpeed() = player.setSpeed(1f)
    fun setSleepTimer(minutes: Int) = player.setSleepTimer(minutes)
    fun cancelSleepTimer() = player.cancelSleepTimer()

    // Playlists
    fun songsForPlaylist(playlist: Playlist): List<Song> {
        val byId = allSongs.value.associateBy { it.id }
        // Ids missing from the library are skipped, and playlist order is kept.
        return playlist.songIds.mapNotNull(byId::get)
    }

    /** Ids are numeric strings (Now Playing hands them on as Long), newer than any stored one. */
    private fun List<Playlist>.newId() =
        maxOf(System.currentTimeMillis(), (maxOfOrNull { it.id.toLongOrNull() ?: 0L } ?: 0L) + 1).toString()

    // Changes only the playlist whose id matches; with no match the list is written back
    // unchanged.
    private fun updatePlaylist(id: String, change: (Playlist) -> Playlist) = launchEdit {
        updatePlaylists { list -> list.map { if (it.id == id) change(it) else it } }
    }

    // Returns the Job so callers can wait until the playlist exists.
    fun createPlaylist(name: String): Job = viewModelScope.launch {
        repository.updatePlaylists { it + Playlist(it.newId(), name) }
    }

    fun createPlaylistAndAddSong(name: String, songId: Long) = launchEdit {
        updatePlaylists { it + Playlist(it.newId(), name, listOf(songId)) }
    }

    fun saveQueueAsPlaylist(name: String): Job = viewModelScope.launch {
        repository.updatePlaylists { it + Playlist(it.newId(), name, queue.value.map { song -> song.id }) }
    }

    fun addSongToPlaylist(playlistId: String, songId: Long) = updatePlaylist(playlistId) {
        // Adding a song already in the playlist leaves it untouched.
        if (songId in it.songIds) it else it.copy(songIds = it.songIds + songId)
    }

    // Now Playing passes a Long id, which is turned back into the string id playlists use.
    fun addCurrentSongToPlaylist(playlistId: Long) {
        currentSong.value?.let { addSongToPlaylist(playlistId.toString(), it.id) }
    }

    // List minus an element removes only its first occurrence.
    fun removeSongFromPlaylist(playlistId: String, songId: Long) =
        updatePlaylist(playlistId) { it.copy(songIds = it.songIds - songId) }

    fun renamePlaylist(playlistId: String, name: String) = updatePlaylist(playlistId) { it.copy(name = name) }
    fun deletePlaylist(playlistId: String) = launchEdit { updatePlaylists { list -> list.filter { it.id != playlistId } } }

    // Settings
    fun setThemeMode(mode: ThemeMode) = launchEdit { setThemeMode(mode) }
    fun setColorSkin(skin: ColorSkin) = launchEdit { setColorSkin(skin) }
    fun setFontCombination(value: FontCombination) = launchEdit { setFontCombination(value) }
    fun setFontSizeScale(value: FontSizeScale) = launchEdit { setFontSizeScale(value) }
    fun setFontWeightPreference(value: FontWeightPreference) = launchEdit { setFontWeightPreference(value) }
    fun setMiniPlayerColor(color: Int?) = launchEdit { setMiniPlayerColor(color) }
    fun setMinTrackDuration(value: MinTrackDuration) = launchEdit { setMinTrackDuration(value) }
    fun setExcludeWhatsAppVoiceNotes(value: Boolean) = launchEdit { setExcludeWhatsAppVoiceNotes(value) }
    fun setExcludedFolders(folders: Set<String>) = launchEdit { setExcludedFolders(folders) }
    fun setAudioEffects(effects: StoredAudioEffects) = launchEdit { setAudioEffects(effects) }
    fun setRemoteUpdatesEnabled(value: Boolean) = launchEdit { setRemoteUpdatesEnabled(value) }
    fun setShowRemoteBanners(value: Boolean) = launchEdit { setShowRemoteBanners(value) }
    fun setAppConfigUrl(url: String) = launchEdit { setAppConfigUrl(url) }
    // Acts only while an update is offered. Storing its version code hides it, unless the update
    // is required.
    fun dismissUpdate() = pendingUpdate.value?.let { update -> launchEdit { setDismissedUpdateCode(update.versionCode) } }
    fun dismissAnnouncement() = announcement.value?.let { shown -> launchEdit { setLastSeenAnnouncement(shown.id) } }

    // Releases the player when the ViewModel is cleared.
    override fun onCleared() {
        player.release()
    }
}
