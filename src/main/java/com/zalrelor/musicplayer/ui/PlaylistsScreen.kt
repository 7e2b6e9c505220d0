/*
 * Lists the smart playlists and the stored playlists in one scrolling column, with buttons to
 * create a playlist or to save the current queue as one. Taps and entered names go out through
 * callbacks. Two local flags choose which name dialog, if any, is shown. Smart playlist counts are
 * looked up in smartCounts, while stored playlists show the size of their own songIds list.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalrelor.musicplayer.R
import com.zalrelor.musicplayer.data.*
import com.zalrelor.musicplayer.ui.components.NameDialog

@Composable
fun PlaylistsScreen(
    playlists: List<Playlist>,
    smartCounts: Map<SmartPlaylist, Int>,
    canSaveQueue: Boolean,
    onPlaylistClick: (Playlist) -> Unit,
    onSmartPlaylistClick: (SmartPlaylist) -> Unit,
    onCreatePlaylist: (String) -> Unit,
    onSaveQueueAsPlaylist: (String) -> Unit,
    contentPadding: PaddingValues,
) {
    var creating by remember { mutableStateOf(false) }
    var savingQueue by remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = contentPadding) {
        item {
            Text(stringResource(R.string.playlists), Modifier.padding(16.dp), style = MaterialTheme.typography.titleLarge)
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { creating = true }) { Text("New playlist") }
                // Save queue appears only when the caller passes canSaveQueue as true.
                if (canSaveQueue) Button(onClick = { savingQueue = true }) { Text("Save queue") }
            }
        }
        item { SectionHeader("Smart playlists") }
        // One row for each SmartPlaylist entry, in declaration order, even when it has no songs;
        // an entry missing from smartCounts shows 0 songs.
        items(SmartPlaylist.entries) { smart ->
            ListItem(
                headlineContent = { Text(smart.label) },
                supportingContent = { Text("${smartCounts[smart] ?: 0} songs") },
                modifier = Modifier.clickable { onSmartPlaylistClick(smart) },
            )
        }
        item { SectionHeader("Your playlists") }
        // With no stored playlists this placeholder is added, and the keyed items call below adds
        // nothing.
        if (playlists.isEmpty()) item { Text("No playlists yet", Modifier.padding(16.dp)) }
        // Keyed by id, so ids must be unique in the list; LazyColumn throws on a duplicate key.
        items(playlists, key = { it.id }) { playlist ->
            ListItem(
                headlineContent = { Text(playlist.name) },
                supportingContent = { Text("${playlist.songIds.size} songs") },
                modifier = Modifier.clickable { onPlaylistClick(playlist) },
            )
        }
    }
    // Both dialogs are NameDialog, which trims the name before the callback and then clears its
    // own flag through the dismiss lambda.
    if (creating) NameDialog("Create playlist", "Create", onCreatePlaylist, { creating = false })
    if (savingQueue) NameDialog("Save queue as playlist", "Save", onSaveQueueAsPlaylist, { savingQueue = false })
}
