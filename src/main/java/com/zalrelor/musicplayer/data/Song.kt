/*
 * One scanned audio track: its metadata, its folder, and content URIs for playback and album art.
 */
package com.zalrelor.musicplayer.data

import android.net.Uri

data class Song(
    val id: Long,
    val title: String,
    val artist: String,
    val album: String,
    val durationMs: Long,
    val albumId: Long,
    val artistId: Long,
    val genre: String,
    val folderPath: String,
    val folderName: String,
    val uri: Uri,
    val albumArtUri: Uri?,
)
