package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalrelor.musicplayer.data.DuplicateGroup
import com.zalrelor.musicplayer.data.Song
import com.zalrelor.musicplayer.ui.components.SongRow

@Composable
fun DuplicatesScreen(groups: List<DuplicateGroup>, onSongClick: (Song) -> Unit, onBack: () -> Unit) {
    LazyColumn {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                Text("Duplicates", style = MaterialTheme.typography.headlineSmall)
            }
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
            items(group.songs) { song ->
                SongRow(song, onClick = { onSongClick(song) }, trailing = {
                    Text(song.folderName, style = MaterialTheme.typography.labelSmall, maxLines = 1)
                })
            }
        }
    }
}
