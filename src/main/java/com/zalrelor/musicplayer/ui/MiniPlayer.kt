/*
 * Draws a compact bar for the current song with its art, title and artist, plus play/pause and
 * next buttons; tapping elsewhere on the bar calls onClick. An optional colour Int tints the bar,
 * and the text and icon colour is chosen to stay readable on that background.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.layout.*
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.graphics.*
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zalrelor.musicplayer.data.Song
import com.zalrelor.musicplayer.ui.components.AlbumArt

@Composable
fun MiniPlayer(
    song: Song,
    isPlaying: Boolean,
    color: Int?,
    onPlayPause: () -> Unit,
    onNext: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    val background = color?.let { Color(it) } ?: scheme.secondaryContainer
    // With no colour, the theme's secondary container pair is used. Otherwise contrast is picked
    // by luminance, so a white bar (luminance 1) gets black content and a black bar (luminance 0)
    // gets white.
    val content = when {
        color == null -> scheme.onSecondaryContainer
        background.luminance() > 0.5f -> Color.Black
        else -> Color.White
    }
    Surface(onClick = onClick, modifier = modifier.fillMaxWidth(), color = background, contentColor = content) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            AlbumArt(song.albumArtUri, Modifier.size(40.dp))
            Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                Text(song.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(song.artist, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            IconButton(onClick = onPlayPause) {
                if (isPlaying) Icon(Icons.Filled.Pause, "Pause") else Icon(Icons.Filled.PlayArrow, "Play")
            }
            IconButton(onClick = onNext) { Icon(Icons.Filled.SkipNext, "Next") }
        }
    }
}
