// Stand-in for a host part, not app code: the device's media provider and media scanner under
// Robolectric (which has none). It indexes a folder of WAV files listed in tracks.tsv and answers
// MediaStore.Audio queries and file opens for them.
package com.zalrelor.musicplayer.stubs

import android.content.*
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.MediaStore.Audio.Media
import org.robolectric.Robolectric
import java.io.*
import java.nio.*
import kotlin.math.*

class MediaStoreStub : ContentProvider() {
    private val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
        execSQL(
            "CREATE TABLE audio (${Media._ID} INTEGER PRIMARY KEY, ${Media.TITLE} TEXT, ${Media.ARTIST} TEXT, " +
                "${Media.ALBUM} TEXT, ${Media.GENRE} TEXT, ${Media.DURATION} INTEGER, ${Media.ALBUM_ID} INTEGER, " +
                "${Media.ARTIST_ID} INTEGER, ${Media.DATA} TEXT)"
        )
    }

    override fun onCreate() = true

    /** Scans [folder] as the media scanner would: every existing file listed in its tracks.tsv. */
    fun index(folder: File) {
        val albumIds = mutableMapOf<Pair<String, String>, Long>()
        val artistIds = mutableMapOf<String, Long>()
        File(folder, "tracks.tsv").readLines().drop(1).filter { it.isNotBlank() }.forEachIndexed { i, line ->
            val cols = line.split('\t').map { it.trim() } + List(5) { "" }
            val file = File(folder, cols[0]).absoluteFile
            if (!file.isFile) return@forEachIndexed
            val artist = cols[2].ifEmpty { MediaStore.UNKNOWN_STRING }
            val album = cols[3].ifEmpty { file.parentFile?.name ?: MediaStore.UNKNOWN_STRING }
            db.insert("audio", null, ContentValues().apply {
                put(Media._ID, i + 1L)
                put(Media.TITLE, cols[1].ifEmpty { file.nameWithoutExtension })
                put(Media.ARTIST, artist)
                put(Media.ALBUM, album)
                put(Media.GENRE, cols[4].ifEmpty { null })
                put(Media.DURATION, wavDurationMs(file))
                put(Media.ALBUM_ID, albumIds.getOrPut(album to artist) { albumIds.size + 1L })
                put(Media.ARTIST_ID, artistIds.getOrPut(artist) { artistIds.size + 1L })
                put(Media.DATA, file.path)
            })
        }
    }

    /** Answers .../audio/media and .../audio/media/<id> with the caller's projection, selection and order. */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val where = mutableListOf(if (isAudioMedia(uri)) "1" else "0")
        val args = mutableListOf<String>()
        uri.trackId()?.let { where += "${Media._ID} = ?"; args += it.toString() }
        if (!selection.isNullOrBlank()) { where += "($selection)"; args += selectionArgs.orEmpty() }
        return db.query("audio", projection, where.joinToString(" AND "), args.toTypedArray(), null, null, sortOrder)
    }

    override fun getType(uri: Uri): String? = uri.trackId()?.let(::pathOf)?.let { "audio/x-wav" }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = uri.takeIf(::isAudioMedia)?.trackId()?.let(::pathOf) ?: throw FileNotFoundException("No media file for $uri")
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = throw UnsupportedOperationException()
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = throw UnsupportedOperationException()

    private fun isAudioMedia(uri: Uri) = uri.pathSegments.let { it.size in 3..4 && it[1] == "audio" && it[2] == "media" }

    private fun Uri.trackId(): Long? = pathSegments.getOrNull(3)?.toLongOrNull()

    private fun pathOf(id: Long): String? =
        db.query("audio", arrayOf(Media.DATA), "${Media._ID} = ?", arrayOf(id.toString()), null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) else null }

    companion object {
        /** Registers the stub as the media provider and indexes [folder] (which holds tracks.tsv). */
        fun install(folder: File): MediaStoreStub =
            Robolectric.setupContentProvider(MediaStoreStub::class.java, MediaStore.AUTHORITY).apply { index(folder) }

        /** Writes a mono 16-bit PCM WAV (44-byte header) holding a sine tone. */
        fun writeWav(file: File, seconds: Double, sampleRate: Int = 8000, frequency: Double = 440.0) {
            val samples = (seconds * sampleRate).toInt()
            val buf = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
            buf.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16)
                .putShort(1).putShort(1).putInt(sampleRate).putInt(sampleRate * 2).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(samples * 2)
            for (i in 0 until samples) buf.putShort((sin(2 * PI * frequency * i / sampleRate) * 12000).toInt().toShort())
            file.absoluteFile.parentFile?.mkdirs()
            file.writeBytes(buf.array())
        }

        /** Writes [folder]/tracks.tsv: the header, then one line per row (file, title, artist, album, genre). */
        fun writeTrackList(folder: File, rows: List<List<String>>) {
            File(folder, "tracks.tsv").writeText((listOf(listOf("file", "title", "artist", "album", "genre")) + rows).joinToString("") { it.joinToString("\t") + "\n" })
        }

        /** Duration of a 44-byte-header WAV: data size / byte rate. */
        private fun wavDurationMs(file: File): Long = RandomAccessFile(file, "r").use { raf ->
            raf.seek(28)
            (file.length() - 44) * 1000 / Integer.reverseBytes(raf.readInt())
        }
    }
}
