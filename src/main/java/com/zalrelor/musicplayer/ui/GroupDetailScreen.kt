/*
 * Shows one group of songs under a title and subtitle, with Play all and Shuffle buttons above the
 * song list. All actions go out through callbacks, and each song's favourite status is looked up
 * in favoriteIds by its id.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalrelor.musicplayer.data.Song
import com.zalrelor.musicplayer.ui.components.SongRow

@Composable
fun GroupDetailScreen(
    title: String,
    subtitle: String,
    songs: List<Song>,
    favoriteIds: Set<Long>,
    onSongPlay: (Song) -> Unit,
    onPlayAll: () -> Unit,
    onShuffle: () -> Unit,
    onToggleFavorite: (Long) -> Unit,
    onBack: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, style = MaterialTheme.typography.headlineSmall)
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both buttons are disabled for an empty song list, so onPlayAll and onShuffle are
                // called only when there is something to play.
                Button(onClick = onPlayAll, enabled = songs.isNotEmpty()) { Text("Play all") }
                OutlinedButton(onClick = onShuffle, enabled = songs.isNotEmpty()) { Text("Shuffle") }
            }
        }
        LazyColumn {
            // The heart reflects whether the song's id is in favoriteIds, and toggling it reports
            // only the id.
            items(songs) { song ->
                SongRow(
                    song = song,
                    onClick = { onSongPlay(song) },
                    isFavorite = song.id in favoriteIds,
                    onToggleFavorite = { onToggleFavorite(song.id) },
                )
            }
        }
    }
}
