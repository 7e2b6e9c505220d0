/*
 * Shows the current song with a seek bar, transport controls, speed and sleep timer options, and
 * the play queue below, plus an add-to-playlist dialog when requested. Playback, queue and
 * playlist actions go out through callbacks. The screen keeps two pieces of state: whether the
 * playlist dialog is open, and the seek position while the slider is being dragged.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.*
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zalrelor.musicplayer.R
import com.zalrelor.musicplayer.data.*
import com.zalrelor.musicplayer.playback.*
import com.zalrelor.musicplayer.ui.components.*

@Composable
fun NowPlayingScreen(
    song: Song?,
    playbackState: PlaybackUiState,
    isFavorite: Boolean,
    queue: List<Song>,
    onPlayPause: () -> Unit,
    onNext: () -> Unit,
    onPrevious: () -> Unit,
    onSeek: (Long) -> Unit,
    onShuffle: () -> Unit,
    onRepeat: () -> Unit,
    onToggleFavorite: () -> Unit,
    onQueueItemClick: (Int) -> Unit,
    onRemoveFromQueue: (Int) -> Unit,
    onClearQueue: () -> Unit,
    onShuffleQueue: () -> Unit,
    onCancelSleepTimer: () -> Unit,
    onResetPlaybackSpeed: () -> Unit,
    onSleepTimer: (Int) -> Unit,
    onMoveQueueItem: (Int, Int) -> Unit,
    onPlaybackSpeed: (Float) -> Unit,
    onAddToPlaylist: (Long) -> Unit,
    onBack: () -> Unit,
    playlists: List<Playlist>,
) {
    var picking by remember { mutableStateOf(false) }
    // Non-null only during a drag. While set, the slider and the elapsed-time label show it
    // instead of the playback position, so position updates do not pull the thumb away; on release
    // onSeek fires once with it as a Long and it is cleared.
    var dragged by remember { mutableStateOf<Float?>(null) }
    val primary = MaterialTheme.colorScheme.primary
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            BackHeader(stringResource(R.string.now_playing), onBack)
        }
        // With no song, the player block is replaced by a message, while the queue header and rows
        // below are still emitted.
        if (song == null) {
            item { Text("Nothing playing", Modifier.padding(16.dp)) }
        } else item {
            Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                AlbumArt(song.albumArtUri, Modifier.size(200.dp))
                Text(song.title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(song.artist, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A negative duration is treated as 0.
                val duration = playbackState.durationMs.coerceAtLeast(0L)
                // The value is clamped into 0..duration while the range is at least 0..1, so a
                // zero duration still gives a valid slider with the thumb at 0.
                Slider(
                    value = (dragged ?: playbackState.positionMs.toFloat()).coerceIn(0f, duration.toFloat()),
                    onValueChange = { dragged = it },
                    onValueChangeFinished = { dragged?.let { onSeek(it.toLong()) }; dragged = null },
                    valueRange = 0f..duration.toFloat().coerceAtLeast(1f),
                )
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(formatDuration(dragged?.toLong() ?: playbackState.positionMs))
                    Text(formatDuration(duration))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onShuffle) {
                        Icon(Icons.Filled.Shuffle, "Shuffle", tint = if (playbackState.shuffleEnabled) primary else LocalContentColor.current)
                    }
                    IconButton(onClick = onPrevious) { Icon(Icons.Filled.SkipPrevious, "Previous") }
                    IconButton(onClick = onPlayPause) {
                        if (playbackState.isPlaying) Icon(Icons.Filled.Pause, "Pause") else Icon(Icons.Filled.PlayArrow, "Play")
                    }
                    IconButton(onClick = onNext) { Icon(Icons.Filled.SkipNext, "Next") }
                    IconButton(onClick = onRepeat) {
                        // RepeatMode.ONE swaps in the repeat-one icon, and every mode other than
                        // OFF is tinted. The description comes from the enum name, so ONE reads
                        // "Repeat: One".
                        val mode = playbackState.repeatMode
                        Icon(
                            if (mode == RepeatMode.ONE) Icons.Filled.RepeatOne else Icons.Filled.Repeat,
                            contentDescription = "Repeat: " + mode.name.lowercase().replaceFirstChar { it.uppercase() },
                            tint = if (mode == RepeatMode.OFF) LocalContentColor.current else primary,
                        )
                    }
                }
                Row {
                    IconButton(onClick = onToggleFavorite) {
                        Icon(
                            if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                            contentDescription = if (isFavorite) "Remove from favourites" else "Add to favourites",
                            tint = primary,
                        )
                    }
                    // This button only opens the dialog; the playlist choice is handled in the
                    // dialog at the end.
                    IconButton(onClick = { picking = true }) { Icon(Icons.AutoMirrored.Filled.PlaylistAdd, "Add to playlist") }
                }
                // The chip row offers playbackSpeeds with the current speed passed as the selected
                // value. Each chip is labelled with an x suffix, so 1.5 reads 1.5x, and a choice
                // goes to onPlaybackSpeed.
                ChipRow("Speed ${playbackState.playbackSpeed}x", playbackSpeeds, playbackState.playbackSpeed, { "${it}x" }, onPlaybackSpeed)
                TextButton(onClick = onResetPlaybackSpeed) { Text("Reset speed") }
                // A running timer shows its remaining time and a cancel button; otherwise chips
                // start a timer by passing 15, 30 or 60 minutes to onSleepTimer.
                val remaining = playbackState.sleepTimerRemainingMs
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    if (remaining != null) {
                        Text("Sleep in ${formatDuration(remaining)}")
                        TextButton(onClick = onCancelSleepTimer) { Text("Cancel timer") }
                    } else {
                        listOf(15, 30, 60).forEach { AssistChip(onClick = { onSleepTimer(it) }, label = { Text("$it min") }) }
                    }
                }
            }
        }
        item {
            Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Queue (${queue.size})", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.weight(1f))
                TextButton(onClick = onShuffleQueue) { Text("Shuffle queue") }
                TextButton(onClick = onClearQueue) { Text("Clear queue") }
            }
        }
        // Rows are addressed by queue index, and the row at currentIndex is highlighted. Move up
        // is left out for the first row and Move down for the last, so onMoveQueueItem always gets
        // a neighbouring index that lies inside the queue.
        itemsIndexed(queue) { i, item ->
            SongRow(item, onClick = { onQueueItemClick(i) }, highlighted = i == playbackState.currentIndex) {
                if (i > 0) IconButton(onClick = { onMoveQueueItem(i, i - 1) }) { Icon(Icons.Filled.KeyboardArrowUp, "Move up") }
                if (i < queue.lastIndex) {
                    IconButton(onClick = { onMoveQueueItem(i, i + 1) }) { Icon(Icons.Filled.KeyboardArrowDown, "Move down") }
                }
                IconButton(onClick = { onRemoveFromQueue(i) }) { Icon(Icons.Filled.Close, "Remove from queue") }
            }
        }
    }
    // Playlists whose string id does not parse as a Long are left out of the list. Tapping a
    // listed playlist passes its parsed id to onAddToPlaylist and closes the dialog.
    if (picking) {
        AlertDialog(
            onDismissRequest = { picking = false },
            title = { Text("Add to playlist") },
            text = {
                Column {
                    if (playlists.isEmpty()) Text("No playlists yet")
                    playlists.forEach { playlist ->
                        playlist.id.toLongOrNull()?.let { id ->
                            ListItem(
                                headlineContent = { Text(playlist.name) },
                                modifier = Modifier.clickable { onAddToPlaylist(id); picking = false },
                            )
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { picking = false }) { Text("Cancel") } },
        )
    }
}
