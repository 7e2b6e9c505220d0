/*
 * Shows one playlist as a scrolling list: a header with back, rename and delete buttons, the song
 * count and a Play all button, then one row per song with a remove button. Every change goes out
 * through the caller's callbacks. The screen itself keeps only two flags, which decide whether the
 * rename dialog or the delete confirmation is open.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zalrelor.musicplayer.data.*
import com.zalrelor.musicplayer.ui.components.*

@Composable
fun PlaylistDetailScreen(
    playlist: Playlist,
    songs: List<Song>,
    onSongPlay: (Song) -> Unit,
    onPlayAll: () -> Unit,
    onRemoveSong: (Song) -> Unit,
    onRenamePlaylist: (String) -> Unit,
    onDeletePlaylist: () -> Unit,
    onBack: () -> Unit,
) {
    // Held with remember, so the flags last across recompositions of this screen but reset once it
    // leaves composition.
    var renaming by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                Column(Modifier.weight(1f)) {
                    Text(playlist.name, style = MaterialTheme.typography.titleLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // The count comes from the songs list passed in, not from anything stored on
                    // the playlist.
                    Text("${songs.size} songs", style = MaterialTheme.typography.bodySmall)
                }
                IconButton(onClick = { renaming = true }) { Icon(Icons.Filled.Edit, "Rename") }
                IconButton(onClick = { deleting = true }) { Icon(Icons.Filled.Delete, "Delete playlist") }
            }
            // Disabled when the list is empty, so this button never calls onPlayAll with nothing
            // to play.
            Button(onClick = onPlayAll, enabled = songs.isNotEmpty(), modifier = Modifier.padding(horizontal = 16.dp)) {
                Text("Play all")
            }
        }
        // Rows have no key, so Compose tracks them by position; removing the first song shifts
        // every later row up one slot.
        items(songs) { song ->
            SongRow(song, onClick = { onSongPlay(song) }) {
                // The remove button goes in SongRow's trailing slot; tapping it calls onRemoveSong
                // and does not start playback.
                IconButton(onClick = { onRemoveSong(song) }) { Icon(Icons.Filled.Close, "Remove from playlist") }
            }
        }
    }
    // The dialog starts with the current name and passes the trimmed new name to onRenamePlaylist
    // before its dismiss lambda clears the flag.
    if (renaming) NameDialog("Rename playlist", "Rename", onRenamePlaylist, { renaming = false }, initial = playlist.name)
    if (deleting) {
        AlertDialog(
            onDismissRequest = { deleting = false },
            title = { Text("Delete playlist?") },
            text = { Text("\"${playlist.name}\" will be removed.") },
            confirmButton = { TextButton(onClick = { deleting = false; onDeletePlaylist() }) { Text("Delete") } },
            dismissButton = { TextButton(onClick = { deleting = false }) { Text("Cancel") } },
        )
    }
}
