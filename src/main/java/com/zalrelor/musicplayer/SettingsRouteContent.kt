/*
 * Connects the settings destination to SettingsScreen. Each setting's current value comes from a
 * Compose State supplied at construction, and each change callback forwards to a setter on
 * MainViewModel. The class keeps no state of its own: the view model, the navigation controller
 * and the State objects belong to whoever built it. invoke must run inside composition because it
 * calls remember. Playback speed and the sleep timer both come from the single playback state,
 * duplicate groups reach the screen only as a count, and two callbacks navigate instead of storing
 * a value.
 */
package com.zalrelor.musicplayer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zalrelor.musicplayer.data.ColorSkin
import com.zalrelor.musicplayer.data.DuplicateGroup
import com.zalrelor.musicplayer.data.FontCombination
import com.zalrelor.musicplayer.data.FontSizeScale
import com.zalrelor.musicplayer.data.FontWeightPreference
import com.zalrelor.musicplayer.data.MinTrackDuration
import com.zalrelor.musicplayer.data.ThemeMode
import com.zalrelor.musicplayer.playback.PlaybackUiState
import com.zalrelor.musicplayer.ui.SettingsScreen

/**
 * Each State is read through value only inside invoke, not in the constructor. Compose therefore
 * records those reads, and any change to one of these States recomposes this content with the new
 * value. Storing plain values at construction would keep the first values instead.
 */
internal class SettingsRouteContent(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
    private val padding: PaddingValues,
    private val themeModeState: State<ThemeMode>,
    private val playbackState: State<PlaybackUiState>,
    private val colorSkinState: State<ColorSkin>,
    private val fontCombinationState: State<FontCombination>,
    private val fontSizeScaleState: State<FontSizeScale>,
    private val fontWeightPreferenceState: State<FontWeightPreference>,
    private val miniPlayerColorState: State<Int?>,
    private val minTrackDurationState: State<MinTrackDuration>,
    private val excludeWhatsAppVoiceNotesState: State<Boolean>,
    private val excludedFoldersState: State<Set<String>>,
    private val duplicateGroupsState: State<List<DuplicateGroup>>,
    private val remoteUpdatesEnabledState: State<Boolean>,
    private val showRemoteBannersState: State<Boolean>,
    private val appConfigUrlState: State<String>,
) {
    // Content of the settings destination; the scope and back stack entry are not used.
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Every callback is wrapped in remember, keyed on either the view model or the navigation
        // controller. The same function object is therefore reused across recompositions and
        // replaced only when that key object changes. Without remember, each recomposition would
        // build a new method reference or lambda. The duplicates and equalizer callbacks call
        // navigate with the literal route strings "duplicates" and "equalizer".
        // duplicateGroupsCount receives only the list size, so with three duplicate groups the
        // screen gets 3 and never sees the groups themselves. The outer padding is passed through
        // unchanged as contentPadding.
        SettingsScreen(themeMode = this.themeModeState.value, onThemeModeChange = remember<(ThemeMode) -> Unit>(this.viewModel) { this.viewModel::setThemeMode }
            , playbackSpeed = this.playbackState.value.playbackSpeed,
            onPlaybackSpeedChange = remember(this.viewModel) { this.viewModel::setPlaybackSpeed }
            , sleepTimerRemainingMs = this.playbackState.value.sleepTimerRemainingMs,
            onSleepTimerChange = remember(this.viewModel) { this.viewModel::setSleepTimer }
            , colorSkin = this.colorSkinState.value, onColorSkinChange =
                remember<(ColorSkin) -> Unit>(this.viewModel) { this.viewModel::setColorSkin }
            , fontCombination = this.fontCombinationState.value, onFontCombinationChange = remember<(FontCombination) -> Unit>(this.viewModel) { this.viewModel::setFontCombination }
            , fontSizeScale = this.fontSizeScaleState.value,
            onFontSizeScaleChange =
                remember<(FontSizeScale) -> Unit>(this.viewModel) { this.viewModel::setFontSizeScale }, fontWeightPreference =
                this.fontWeightPreferenceState.value,
            onFontWeightPreferenceChange =
                remember<(FontWeightPreference) -> Unit>(this.viewModel) { this.viewModel::setFontWeightPreference }, miniPlayerColor =
                this.miniPlayerColorState.value,
            onMiniPlayerColorChange =
                remember<(Int?) -> Unit>(this.viewModel) { this.viewModel::setMiniPlayerColor }
            , minTrackDuration = this.minTrackDurationState.value,
            onMinTrackDurationChange = remember<(MinTrackDuration) -> Unit>(this.viewModel)
            { this.viewModel::setMinTrackDuration }
            , excludeWhatsAppVoiceNotes = this.excludeWhatsAppVoiceNotesState.value,
            onExcludeWhatsAppVoiceNotesChange = remember<(Boolean) -> Unit>(this.viewModel)
            { this.viewModel::setExcludeWhatsAppVoiceNotes }
            , excludedFolders = this.excludedFoldersState.value, onExcludeFoldersChange = remember<(Set<String>) -> Unit>(this.viewModel) { this.viewModel::setExcludedFolders }
            , duplicateGroupsCount = this.duplicateGroupsState.value.size, onOpenDuplicates = remember<() -> Unit>(
                this.navController,
                { { navController.navigate("duplicates") } }), onOpenEqualizer = remember<() -> Unit>(this.navController,
                { { navController.navigate("equalizer") } }), remoteUpdatesEnabled = this.remoteUpdatesEnabledState.value
            , onRemoteUpdatesChange = remember<(Boolean) -> Unit>(this.viewModel) { this.viewModel::setRemoteUpdatesEnabled },
            showRemoteBanners =
                this.showRemoteBannersState.value,
            onShowRemoteBannersChange =
                remember<(Boolean) -> Unit>(this.viewModel) { this.viewModel::setShowRemoteBanners }, appConfigUrl = this.appConfigUrlState.value,
            onAppConfigUrlChange =
                remember<(String) -> Unit>(this.viewModel) { this.viewModel::setAppConfigUrl }
            , contentPadding = this.padding)
    }
}
