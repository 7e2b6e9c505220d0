package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zalrelor.musicplayer.data.Playlist
import com.zalrelor.musicplayer.data.Song
import com.zalrelor.musicplayer.ui.components.NameDialog
import com.zalrelor.musicplayer.ui.components.SongRow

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
    var renaming by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                Column(Modifier.weight(1f)) {
                    Text(playlist.name, style = MaterialTheme.typography.titleLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text("${songs.size} songs", style = MaterialTheme.typography.bodySmall)
                }
                IconButton(onClick = { renaming = true }) { Icon(Icons.Filled.Edit, "Rename") }
                IconButton(onClick = { deleting = true }) { Icon(Icons.Filled.Delete, "Delete playlist") }
            }
            Button(onClick = onPlayAll, enabled = songs.isNotEmpty(), modifier = Modifier.padding(horizontal = 16.dp)) {
                Text("Play all")
            }
        }
        items(songs) { song ->
            SongRow(song, onClick = { onSongPlay(song) }) {
                IconButton(onClick = { onRemoveSong(song) }) { Icon(Icons.Filled.Close, "Remove from playlist") }
            }
        }
    }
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
