/*
 * Provides the song row shared by list screens and the duration text it shows. SongRow puts art,
 * title and an artist-duration line in a ListItem. It adds a favourite button only when a toggle
 * callback is given, then places the caller's trailing content after it. The caller's modifier is
 * made clickable, so a tap anywhere else on the row calls onClick.
 */
package com.zalrelor.musicplayer.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zalrelor.musicplayer.data.Song

/** "m:ss" for a duration in milliseconds. */
fun formatDuration(ms: Long): String {
    // Negative input counts as zero, and integer division drops leftover milliseconds: 125999 ms
    // gives 125 s, shown as "2:05".
    val seconds = ms.coerceAtLeast(0L) / 1000
    // Minutes are not capped at 59: 3723000 ms shows "62:03".
    return "%d:%02d".format(seconds / 60, seconds % 60)
}

/**
 * One song in any list: art, title, "artist · duration", an optional favourite heart and a
 * trailing slot for a screen's own actions. A highlighted row (the current queue item) uses the
 * primary colour.
 */
@Composable
fun SongRow(
    song: Song,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isFavorite: Boolean = false,
    onToggleFavorite: (() -> Unit)? = null,
    highlighted: Boolean = false,
    trailing: @Composable () -> Unit = {},
) {
    ListItem(
        headlineContent = { Text(song.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingContent = {
            Text("${song.artist} · ${formatDuration(song.durationMs)}", maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        leadingContent = { AlbumArt(song.albumArtUri, Modifier.size(48.dp)) },
        trailingContent = {
            androidx.compose.foundation.layout.Row {
                // Without a toggle callback no heart is drawn, whatever isFavorite says.
                if (onToggleFavorite != null) {
                    IconButton(onClick = onToggleFavorite) {
                        Icon(
                            if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                            contentDescription = if (isFavorite) "Remove from favourites" else "Add to favourites",
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    }
                }
                trailing()
            }
        },
        colors = if (highlighted) {
            // Highlighting recolours only the headline; the supporting line and icons keep their
            // usual colours.
            ListItemDefaults.colors(headlineColor = MaterialTheme.colorScheme.primary)
        } else {
            ListItemDefaults.colors()
        },
        modifier = modifier.clickable(onClick = onClick),
    )
}
