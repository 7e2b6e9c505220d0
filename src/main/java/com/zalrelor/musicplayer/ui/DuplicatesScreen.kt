/*
 * Lists groups of duplicate songs, each as a heading with the shared title, artist and copy count,
 * followed by one row per copy. Tapping a copy hands that song to onSongClick, and the screen
 * keeps no state of its own.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.unit.dp
import com.zalrelor.musicplayer.data.*
import com.zalrelor.musicplayer.ui.components.SongRow

@Composable
fun DuplicatesScreen(groups: List<DuplicateGroup>, onSongClick: (Song) -> Unit, onBack: () -> Unit) {
    LazyColumn {
        // The back header and the empty-state text share the first item, so the message appears
        // under the header only when groups is empty.
        item {
            BackHeader("Duplicates", onBack)
            if (groups.isEmpty()) Text("No duplicates found", Modifier.padding(16.dp))
        }
        groups.forEach { group ->
            item {
                Text(
                    "${group.title} — ${group.artist} (${group.songs.size} copies)",
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp),
                )
            }
            // Each copy's trailing text is its folder name, which is what tells otherwise
            // identical rows apart.
            items(group.songs) { song ->
                SongRow(song, onClick = { onSongClick(song) }, trailing = {
                    Text(song.folderName, style = MaterialTheme.typography.labelSmall, maxLines = 1)
                })
            }
        }
    }
}
