/*
 * Builds the settings screen as one lazy column of sections for appearance, playback, library,
 * excluded folders and updates. It also defines small row helpers used across the package: a chip
 * picker, a switch row, a back header and a section title. Every setting arrives with its own
 * change callback, and the screen stores nothing itself; only the last sleep-timer pick and the
 * URL being edited are held locally. Chip rows mark the option equal to the current value, so a
 * value missing from the option list leaves no chip marked.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.zalrelor.musicplayer.data.*
import com.zalrelor.musicplayer.ui.components.formatDuration

/**
 * The current speed is matched with ==, so a stored speed such as 1.1f leaves every chip unmarked.
 */
internal val playbackSpeeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
/**
 * Minutes for the sleep timer; 0 is labelled Off and is passed to onSleepTimerChange like any
 * other choice.
 */
private val sleepTimerMinutes = listOf(0, 15, 30, 60)
/**
 * Pairs a label with a colour Int; null is the Default entry, and the selected chip is found by
 * comparing the stored Int? with each second value.
 */
private val miniPlayerColors = listOf<Pair<String, Int?>>(
    "Default" to null,
    "Red" to 0xFFB71C1C.toInt(),
    "Blue" to 0xFF0D47A1.toInt(),
    "Green" to 0xFF1B5E20.toInt(),
    "Grey" to 0xFF424242.toInt(),
)

/** A label over a row of filter chips, one per option, with [selected] marked. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun <T> ChipRow(label: String, options: List<T>, selected: T?, optionLabel: (T) -> String, onSelect: (T) -> Unit) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(label, style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Marking uses equals, so when selected is null no chip is marked unless an option is
            // itself null.
            options.forEach { option ->
                FilterChip(selected = option == selected, onClick = { onSelect(option) }, label = { Text(optionLabel(option)) })
            }
        }
    }
}

/** A list row with a trailing switch; the whole row toggles. */
@Composable
internal fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    ListItem(
        headlineContent = { Text(label) },
        trailingContent = { Switch(checked = checked, onCheckedChange = null) },
        modifier = Modifier.toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
    )
}

/** A screen's title with a back button before it. */
@Composable
internal fun BackHeader(title: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        Text(title, style = MaterialTheme.typography.headlineSmall)
    }
}

/**
 * A primary-coloured section title, also used by PlaylistsScreen in this package.
 */
@Composable
internal fun SectionHeader(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
    )
}

@Composable
fun SettingsScreen(
    themeMode: ThemeMode,
    onThemeModeChange: (ThemeMode) -> Unit,
    playbackSpeed: Float,
    onPlaybackSpeedChange: (Float) -> Unit,
    sleepTimerRemainingMs: Long?,
    onSleepTimerChange: (Int) -> Unit,
    colorSkin: ColorSkin,
    onColorSkinChange: (ColorSkin) -> Unit,
    fontCombination: FontCombination,
    onFontCombinationChange: (FontCombination) -> Unit,
    fontSizeScale: FontSizeScale,
    onFontSizeScaleChange: (FontSizeScale) -> Unit,
    fontWeightPreference: FontWeightPreference,
    onFontWeightPreferenceChange: (FontWeightPreference) -> Unit,
    miniPlayerColor: Int?,
    onMiniPlayerColorChange: (Int?) -> Unit,
    minTrackDuration: MinTrackDuration,
    onMinTrackDurationChange: (MinTrackDuration) -> Unit,
    excludeWhatsAppVoiceNotes: Boolean,
    onExcludeWhatsAppVoiceNotesChange: (Boolean) -> Unit,
    excludedFolders: Set<String>,
    onExcludeFoldersChange: (Set<String>) -> Unit,
    duplicateGroupsCount: Int,
    onOpenDuplicates: () -> Unit,
    onOpenEqualizer: () -> Unit,
    remoteUpdatesEnabled: Boolean,
    onRemoteUpdatesChange: (Boolean) -> Unit,
    showRemoteBanners: Boolean,
    onShowRemoteBannersChange: (Boolean) -> Unit,
    appConfigUrl: String,
    onAppConfigUrlChange: (String) -> Unit,
    contentPadding: PaddingValues,
) {
    // Starts at 0 and lives only while the screen stays composed; it decides which chip is marked
    // while a timer runs.
    var sleepChoice by remember { mutableIntStateOf(0) }
    // Keyed on appConfigUrl: typing stays local until Save, and a new value from the caller
    // replaces any unsaved text.
    var configUrl by remember(appConfigUrl) { mutableStateOf(appConfigUrl) }
    LazyColumn(contentPadding = contentPadding) {
        item {
            Text("Settings", style = MaterialTheme.typography.headlineMedium, modifier = Modifier.padding(16.dp))
        }
        item {
            SectionHeader("Appearance")
            ChipRow("Theme", ThemeMode.entries, themeMode, { it.label }, onThemeModeChange)
            ChipRow("Colour skin", ColorSkin.entries, colorSkin, { it.label }, onColorSkinChange)
            ChipRow("Fonts", FontCombination.entries, fontCombination, { it.label }, onFontCombinationChange)
            ChipRow("Text size", FontSizeScale.entries, fontSizeScale, { it.label }, onFontSizeScaleChange)
            ChipRow("Text weight", FontWeightPreference.entries, fontWeightPreference, { it.label }, onFontWeightPreferenceChange)
            ChipRow(
                "Mini player colour", miniPlayerColors, miniPlayerColors.find { it.second == miniPlayerColor },
                { it.first }, { onMiniPlayerColorChange(it.second) },
            )
        }
        item {
            SectionHeader("Playback")
            // Labels use Float's toString, so 1f reads "1.0x" and 0.75f reads "0.75x".
            ChipRow("Playback speed", playbackSpeeds, playbackSpeed, { "${it}x" }, onPlaybackSpeedChange)
            ChipRow(
                "Sleep timer", sleepTimerMinutes, if (sleepTimerRemainingMs == null) 0 else sleepChoice,
                { if (it == 0) "Off" else "$it min" }, { sleepChoice = it; onSleepTimerChange(it) },
            )
            if (sleepTimerRemainingMs != null) {
                // For example, 125000 ms remaining shows "Sleep in 2:05".
                Text("Sleep in ${formatDuration(sleepTimerRemainingMs)}", Modifier.padding(horizontal = 16.dp))
            }
            ListItem(headlineContent = { Text("Equalizer") }, modifier = Modifier.clickable(onClick = onOpenEqualizer))
        }
        item {
            SectionHeader("Library")
            ChipRow("Minimum track duration", MinTrackDuration.entries, minTrackDuration, { it.label }, onMinTrackDurationChange)
            SwitchRow("Exclude WhatsApp voice notes", excludeWhatsAppVoiceNotes, onExcludeWhatsAppVoiceNotesChange)
            ListItem(
                headlineContent = { Text("Duplicates") },
                supportingContent = { Text("$duplicateGroupsCount groups") },
                modifier = Modifier.clickable(onClick = onOpenDuplicates),
            )
            SectionHeader("Excluded folders")
            if (excludedFolders.isEmpty()) Text("None", Modifier.padding(horizontal = 16.dp))
        }
        // Paths are listed alphabetically; Remove hands the caller the whole set minus that one
        // path.
        items(excludedFolders.sorted()) { path ->
            ListItem(
                headlineContent = { Text(path) },
                trailingContent = { TextButton(onClick = { onExcludeFoldersChange(excludedFolders - path) }) { Text("Remove") } },
            )
        }
        item {
            SectionHeader("Updates")
            SwitchRow("Check for updates", remoteUpdatesEnabled, onRemoteUpdatesChange)
            SwitchRow("Show announcements", showRemoteBanners, onShowRemoteBannersChange)
            Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = configUrl,
                    onValueChange = { configUrl = it },
                    label = { Text("App config URL") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                // Only Save passes the text on, trimmed of surrounding whitespace; typing alone
                // changes nothing outside this screen.
                TextButton(onClick = { onAppConfigUrlChange(configUrl.trim()) }) { Text("Save") }
            }
        }
    }
}
