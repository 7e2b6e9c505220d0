/*
 * Provides two stateless pieces of UI for remotely supplied content: a dialog that offers an app
 * update and a card that shows an announcement. The caller decides when each one is shown and
 * handles every callback.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.unit.dp
import com.zalrelor.musicplayer.data.*

/** Offers an update; a required one cannot be put off. */
@Composable
fun UpdatePrompt(update: RemoteAppVersion, onUpdate: () -> Unit, onLater: () -> Unit) {
    AlertDialog(
        onDismissRequest = { if (!update.required) onLater() },
        title = { Text("Update available") },
        text = {
            Column {
                Text("Version ${update.versionName} is available.")
                // A blank changelog is skipped, so the dialog shows no empty gap.
                if (update.changelog.isNotBlank()) Text(update.changelog, Modifier.padding(top = 8.dp))
            }
        },
        confirmButton = { TextButton(onClick = onUpdate) { Text("Update") } },
        dismissButton = if (update.required) null else {
            { TextButton(onClick = onLater) { Text("Later") } }
        },
    )
}

@Composable
fun AnnouncementBanner(announcement: RemoteAnnouncement, onDismiss: () -> Unit, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier.fillMaxWidth().padding(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.tertiaryContainer,
            contentColor = MaterialTheme.colorScheme.onTertiaryContainer,
        ),
    ) {
        Column(Modifier.padding(16.dp)) {
            // Title and message are each skipped when blank; if both are blank, only the Dismiss
            // button is shown.
            if (announcement.title.isNotBlank()) Text(announcement.title, style = MaterialTheme.typography.titleMedium)
            if (announcement.message.isNotBlank()) Text(announcement.message)
            TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) { Text("Dismiss") }
        }
    }
}
