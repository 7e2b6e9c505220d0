/*
 * Keeps user settings, play history, playlists and the cached remote config in one preferences
 * DataStore named "user_data". Simple settings are stored as enum names, booleans or numbers,
 * while sets, lists, maps and records go in as JSON text under string keys. Reads are flows built
 * over the DataStore data together with this repository. Writes go through edit, and every update
 * that depends on the previous value reads that value inside the same edit, so updates made close
 * together do not overwrite each other.
 */
package com.zalrelor.musicplayer.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.*
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.*
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The delegate gives one DataStore per process for this file name; opening a second DataStore on
 * the same file makes the library throw.
 */
private val Context.userDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_data")

class UserDataRepository(context: Context) {

    internal val dataStore: DataStore<Preferences> = context.userDataStore

    // ignoreUnknownKeys and isLenient let stored or remote JSON with extra fields or loose syntax
    // still decode, and encodeDefaults writes every field, including default values.
    val json = Json { ignoreUnknownKeys = true; isLenient = true; encodeDefaults = true }

    // These strings are the keys in the stored file, so renaming one starts reading from a new key
    // and leaves the old value behind.
    object Keys {
        val APP_CONFIG_URL = stringPreferencesKey("app_config_url")
        val AUDIO_EFFECTS = stringPreferencesKey("audio_effects")
        val BOOKMARKS = stringPreferencesKey("bookmarks")
        val CACHED_REMOTE_CONFIG = stringPreferencesKey("cached_remote_config")
        val COLOR_SKIN = stringPreferencesKey("color_skin")
        val EXCLUDED_FOLDERS = stringPreferencesKey("excluded_folders")
        val FAVORITES = stringPreferencesKey("favorites")
        val FONT_COMBINATION = stringPreferencesKey("font_combination")
        val FONT_SIZE_SCALE = stringPreferencesKey("font_size_scale")
        val FONT_WEIGHT_PREFERENCE = stringPreferencesKey("font_weight_preference")
        val LAST_PLAYED = stringPreferencesKey("last_played")
        val MIN_TRACK_DURATION = stringPreferencesKey("min_track_duration")
        val PLAYLISTS = stringPreferencesKey("playlists")
        val PLAY_COUNTS = stringPreferencesKey("play_counts")
        val SAVED_QUEUE = stringPreferencesKey("saved_queue")
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val EXCLUDE_WHATSAPP_VOICE_NOTES = booleanPreferencesKey("exclude_whatsapp_voice_notes")
        val REMOTE_UPDATES_ENABLED = booleanPreferencesKey("remote_updates_enabled")
        val SHOW_REMOTE_BANNERS = booleanPreferencesKey("show_remote_banners")
        val DISMISSED_UPDATE_CODE = intPreferencesKey("dismissed_update_code")
        val MINI_PLAYER_COLOR = intPreferencesKey("mini_player_color")
        val LAST_SEEN_ANNOUNCEMENT = longPreferencesKey("last_seen_announcement")
    }

    private val data = dataStore.data

    val themeMode = ThemeModeFlow(data, this)
    val colorSkin = ColorSkinFlow(data, this)
    val fontCombination = FontCombinationFlow(data, this)
    val fontSizeScale = FontSizeScaleFlow(data, this)
    val fontWeightPreference = FontWeightPreferenceFlow(data, this)
    val miniPlayerColor: Flow<Int?> = MiniPlayerColorFlow(data)
    val minTrackDuration: Flow<MinTrackDuration> = MinTrackDurationFlow(data, this)
    val excludeWhatsAppVoiceNotes = ExcludeWhatsAppVoiceNotesFlow(data)
    val excludedFolders = ExcludedFoldersFlow(data, this)
    val favorites: Flow<Set<Long>> = FavoriteIdsFlow(data, this)
    val playlists: Flow<List<Playlist>> = PlaylistsFlow(data, this)
    val playCounts = PlayCountsFlow(data, this)
    val lastPlayed = LastPlayedFlow(data, this)
    val bookmarks = BookmarksFlow(data, this)
    val savedQueue = SavedQueueFlow(data, this)
    val audioEffects = AudioEffectsFlow(data, this)
    val remoteUpdatesEnabled = RemoteUpdatesEnabledFlow(data)
    val showRemoteBanners = ShowRemoteBannersFlow(data)
    val appConfigUrl = AppConfigUrlFlow(data)
    val cachedRemoteConfig = RemoteConfigFlow(data, this)
    val dismissedUpdateCode = DismissedUpdateCodeFlow(data)
    val lastSeenAnnouncement = LastSeenAnnouncementFlow(data)

    // DataStore runs edits one at a time, and each block sees the data left by the edit before it.
    private suspend fun edit(block: suspend (MutablePreferences) -> Unit) {
        dataStore.edit(block)
    }

    private suspend fun <T> put(key: Preferences.Key<T>, value: T) = edit { it[key] = value }

    suspend fun setThemeMode(mode: ThemeMode) = edit(ThemeModeEdit(mode))
    suspend fun setColorSkin(skin: ColorSkin) = put(Keys.COLOR_SKIN, skin.name)
    suspend fun setFontCombination(value: FontCombination) = put(Keys.FONT_COMBINATION, value.name)
    suspend fun setFontSizeScale(value: FontSizeScale) = put(Keys.FONT_SIZE_SCALE, value.name)
    suspend fun setFontWeightPreference(value: FontWeightPreference) = put(Keys.FONT_WEIGHT_PREFERENCE, value.name)
    suspend fun setMinTrackDuration(value: MinTrackDuration) = put(Keys.MIN_TRACK_DURATION, value.name)
    suspend fun setExcludeWhatsAppVoiceNotes(value: Boolean) = put(Keys.EXCLUDE_WHATSAPP_VOICE_NOTES, value)
    suspend fun setRemoteUpdatesEnabled(value: Boolean) = put(Keys.REMOTE_UPDATES_ENABLED, value)
    suspend fun setShowRemoteBanners(value: Boolean) = edit(ShowRemoteBannersEdit(value))
    suspend fun setAppConfigUrl(url: String) = put(Keys.APP_CONFIG_URL, url)
    suspend fun setDismissedUpdateCode(code: Int) = put(Keys.DISMISSED_UPDATE_CODE, code)
    suspend fun setLastSeenAnnouncement(id: Long) = put(Keys.LAST_SEEN_ANNOUNCEMENT, id)
    suspend fun setCachedRemoteConfig(config: RemoteConfig) = put(Keys.CACHED_REMOTE_CONFIG, json.encodeToString(config))
    suspend fun setAudioEffects(effects: StoredAudioEffects) = put(Keys.AUDIO_EFFECTS, json.encodeToString(effects))
    suspend fun setSavedQueue(queue: SavedQueue) = put(Keys.SAVED_QUEUE, json.encodeToString(queue))

    // Passing null removes the key, which lets the mini-player colour flow fall back to whatever
    // it yields when the key is absent.
    suspend fun setMiniPlayerColor(color: Int?) = edit {
        if (color == null) it.remove(Keys.MINI_PLAYER_COLOR) else it[Keys.MINI_PLAYER_COLOR] = color
    }

    suspend fun setExcludedFolders(folders: Set<String>) = put(Keys.EXCLUDED_FOLDERS, json.encodeToString(folders.toList()))
    suspend fun toggleExcludedFolder(path: String) = edit(ToggleExcludedFolderEdit(path, this))

    suspend fun toggleFavorite(id: Long) = edit {
        // The edit's own preferences are wrapped in flowOf so that they decode through the same
        // flow as the public favourites. For example, toggling 7 in {3, 7} leaves {3}, and
        // toggling 9 gives {3, 7, 9}.
        val favorites = FavoriteIdsFlow(flowOf(it), this).first()
        it[Keys.FAVORITES] = json.encodeToString((if (id in favorites) favorites - id else favorites + id).toList())
    }

    suspend fun updatePlaylists(change: (List<Playlist>) -> List<Playlist>) = edit {
        // change receives the current list, and its result replaces the whole stored list.
        it[Keys.PLAYLISTS] = json.encodeToString(change(PlaylistsFlow(flowOf(it), this).first()))
    }

    /** Counts one play of [id] and stamps it as last played at [time]. */
    suspend fun recordPlay(id: Long, time: Long) {
        edit {
            // Read inside the edit, so plays that start close together all count.
            val counts = PlayCountsFlow(flowOf(it), this).first()
            val last = LastPlayedFlow(flowOf(it), this).first()
            // For example, counts of {5: 2} become {5: 3} after a play of 5, and an id with no
            // entry starts at 1.
            it[Keys.PLAY_COUNTS] = json.encodeToString(counts + (id to (counts[id] ?: 0) + 1))
            it[Keys.LAST_PLAYED] = json.encodeToString(last + (id to time))
        }
    }

    /** Stores where [id] stopped, or forgets it with a null position. */
    suspend fun setBookmark(id: Long, positionMs: Long?) = edit {
        val bookmarks = BookmarksFlow(flowOf(it), this).first()
        // A null position removes the entry; any other value adds the entry or replaces it.
        it[Keys.BOOKMARKS] = json.encodeToString(if (positionMs == null) bookmarks - id else bookmarks + (id to positionMs))
    }
}
