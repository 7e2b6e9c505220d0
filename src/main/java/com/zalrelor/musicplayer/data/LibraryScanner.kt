/*
 * Builds the song list from MediaStore and filters it by the user's library settings. scanAudio
 * queries every audio row with a positive duration, sorted by title, and takes each song's folder
 * from the parent of its file path. filterLibrary is a separate step, which leaves the scanned
 * list whole for uses that need every folder, such as listing excluded ones.
 */
package com.zalrelor.musicplayer.data

import android.content.*
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * Each song's art URI is this base with its album id appended, so every scanned song gets a
 * non-null art URI.
 */
private val ALBUM_ART_URI: Uri = Uri.parse("content://media/external/audio/albumart")

/** The folder WhatsApp keeps its voice notes in (in week subfolders such as 202401). */
const val WHATSAPP_VOICE_NOTES_FOLDER = "WhatsApp Voice Notes"

fun scanAudio(context: Context): List<Song> {
    val media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    val projection = arrayOf(
        MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID,
        MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.GENRE, MediaStore.Audio.Media.DATA,
    )
    // The selection drops rows whose duration is not above zero. A null cursor gives an empty
    // library.
    val cursor = context.contentResolver.query(
        media, projection, "${MediaStore.Audio.Media.DURATION} > ?", arrayOf("0"), "${MediaStore.Audio.Media.TITLE} ASC",
    ) ?: return emptyList()
    return cursor.use { c ->
        buildList {
            // Reads go by column index, in the order of the projection above, so reordering the
            // projection changes what each field gets.
            while (c.moveToNext()) {
                val id = c.getLong(0)
                // When the path is missing, File("") has no parent, so folderPath and folderName
                // are both empty.
                val folder = File(c.getString(8) ?: "").parentFile
                add(
                    Song(
                        id = id,
                        title = c.getString(1) ?: "",
                        artist = c.getString(2) ?: "",
                        album = c.getString(3) ?: "",
                        durationMs = c.getLong(4),
                        albumId = c.getLong(5),
                        artistId = c.getLong(6),
                        genre = c.getString(7) ?: "",
                        folderPath = folder?.path ?: "",
                        folderName = folder?.name ?: "",
                        uri = ContentUris.withAppendedId(media, id),
                        albumArtUri = ContentUris.withAppendedId(ALBUM_ART_URI, c.getLong(5)),
                    ),
                )
            }
        }
    }
}

/**
 * A song stays only if it passes all three tests: it is at least the minimum length, it is not in
 * a path segment matching the voice-notes folder name (ignoring case) while that option is on, and
 * its exact folder is not excluded. With MIN_2, a 90 000 ms track is dropped. Excluding a folder
 * does not exclude its subfolders.
 */
fun List<Song>.filterLibrary(minDuration: MinTrackDuration, excludeVoiceNotes: Boolean, excludedFolders: Set<String>) =
    filter { song ->
        song.durationMs >= minDuration.ms &&
            !(excludeVoiceNotes && song.folderPath.split('/').any { it.equals(WHATSAPP_VOICE_NOTES_FOLDER, ignoreCase = true) }) &&
            song.folderPath !in excludedFolders
    }
