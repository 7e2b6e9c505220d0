// Stand-in for a host part, not app code: the device's media provider and media scanner under
// Robolectric (which has none). It indexes a folder of WAV files listed in tracks.tsv and answers
// MediaStore.Audio queries and file opens for them.
package com.zalrelor.musicplayer.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.MediaStore.Audio.Media
import org.robolectric.Robolectric
import java.io.File
import java.io.FileNotFoundException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

class MediaStoreStub : ContentProvider() {
    private val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
        execSQL(
            "CREATE TABLE audio (${Media._ID} INTEGER PRIMARY KEY, ${Media.TITLE} TEXT, " +
                "${Media.ARTIST} TEXT, ${Media.ALBUM} TEXT, ${Media.GENRE} TEXT, " +
                "${Media.DURATION} INTEGER, ${Media.ALBUM_ID} INTEGER, ${Media.ARTIST_ID} INTEGER, " +
                "${Media.DATA} TEXT, ${Media.DISPLAY_NAME} TEXT, ${Media.IS_MUSIC} INTEGER, " +
                "${Media.MIME_TYPE} TEXT, ${Media.SIZE} INTEGER, ${Media.DATE_ADDED} INTEGER)"
        )
    }

    override fun onCreate() = true

    /** Scans [folder] as the media scanner would: every existing file listed in its tracks.tsv. */
    fun index(folder: File) {
        db.delete("audio", null, null)
        val lines = File(folder, "tracks.tsv").readLines().drop(1).filter { it.isNotBlank() }
        val albumIds = mutableMapOf<Pair<String, String>, Long>()
        val artistIds = mutableMapOf<String, Long>()
        var id = 0L
        for (line in lines) {
            val cols = line.split('\t').map { it.trim() } + List(5) { "" }
            val file = File(folder, cols[0]).absoluteFile
            if (!file.isFile) continue
            val artist = cols[2].ifEmpty { MediaStore.UNKNOWN_STRING }
            val album = cols[3].ifEmpty { file.parentFile?.name ?: MediaStore.UNKNOWN_STRING }
            db.insert("audio", null, ContentValues().apply {
                put(Media._ID, ++id)
                put(Media.TITLE, cols[1].ifEmpty { file.nameWithoutExtension })
                put(Media.ARTIST, artist)
                put(Media.ALBUM, album)
                put(Media.GENRE, cols[4].ifEmpty { null })
                put(Media.DURATION, wavDurationMs(file))
                put(Media.ALBUM_ID, albumIds.getOrPut(album to artist) { albumIds.size + 1L })
                put(Media.ARTIST_ID, artistIds.getOrPut(artist) { artistIds.size + 1L })
                put(Media.DATA, file.path)
                put(Media.DISPLAY_NAME, file.name)
                put(Media.IS_MUSIC, 1)
                put(Media.MIME_TYPE, MIME_WAV)
                put(Media.SIZE, file.length())
                put(Media.DATE_ADDED, file.lastModified() / 1000)
            })
        }
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?,
    ): Cursor {
        val where = mutableListOf<String>()
        val args = mutableListOf<String>()
        when {
            !isAudioMedia(uri) -> where += "0"
            uri.trackId() != null -> { where += "${Media._ID} = ?"; args += uri.trackId().toString() }
        }
        if (!selection.isNullOrBlank()) { where += "($selection)"; args.addAll(selectionArgs.orEmpty()) }
        return db.query(
            "audio", projection?.let { arrayOf(*it) }, where.joinToString(" AND ").ifEmpty { null },
            args.toTypedArray().ifEmpty { null }, null, null, sortOrder,
        )
    }

    override fun getType(uri: Uri): String? = when {
        !isAudioMedia(uri) -> null
        uri.trackId() == null -> "vnd.android.cursor.dir/audio"
        else -> pathOf(uri.trackId()!!)?.let { MIME_WAV }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = uri.takeIf(::isAudioMedia)?.trackId()?.let(::pathOf)
            ?: throw FileNotFoundException("No media file for $uri")
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException()

    private fun isAudioMedia(uri: Uri): Boolean {
        val segments = uri.pathSegments
        return segments.size in 3..4 && segments[1] == "audio" && segments[2] == "media" &&
            (segments.size == 3 || segments[3].toLongOrNull() != null)
    }

    private fun Uri.trackId(): Long? = pathSegments.getOrNull(3)?.toLongOrNull()

    private fun pathOf(id: Long): String? =
        db.query("audio", arrayOf(Media.DATA), "${Media._ID} = ?", arrayOf(id.toString()), null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) else null }

    companion object {
        private const val MIME_WAV = "audio/x-wav"

        /** Registers the stub as the media provider and indexes [folder] (which holds tracks.tsv). */
        fun install(folder: File): MediaStoreStub =
            Robolectric.setupContentProvider(MediaStoreStub::class.java, MediaStore.AUTHORITY)
                .apply { index(folder) }

        /** Writes a mono 16-bit PCM WAV holding a sine tone. */
        fun writeWav(file: File, seconds: Double, sampleRate: Int = 8000, frequency: Double = 440.0) {
            val samples = (seconds * sampleRate).roundToInt()
            val buf = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
            buf.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
            buf.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(sampleRate)
                .putInt(sampleRate * 2).putShort(2).putShort(16)
            buf.put("data".toByteArray()).putInt(samples * 2)
            for (i in 0 until samples) {
                buf.putShort((sin(2 * PI * frequency * i / sampleRate) * 12000).toInt().toShort())
            }
            file.absoluteFile.parentFile?.mkdirs()
            file.writeBytes(buf.array())
        }

        /** Writes [folder]/tracks.tsv: the header, then one line per row (file, title, artist, album, genre). */
        fun writeTrackList(folder: File, rows: List<List<String>>) {
            folder.mkdirs()
            File(folder, "tracks.tsv").writeText(
                (listOf(listOf("file", "title", "artist", "album", "genre")) + rows)
                    .joinToString("") { it.joinToString("\t") + "\n" }
            )
        }

        /** Duration in ms from a WAV header: data chunk size / byte rate. */
        private fun wavDurationMs(file: File): Long = RandomAccessFile(file, "r").use { raf ->
            fun int(): Int = Integer.reverseBytes(raf.readInt())
            var byteRate = 0
            raf.seek(12)
            while (raf.filePointer + 8 <= raf.length()) {
                val id = ByteArray(4).also { raf.readFully(it) }.decodeToString()
                val size = int()
                val next = raf.filePointer + size + (size and 1)
                when (id) {
                    "fmt " -> { raf.skipBytes(8); byteRate = int() }
                    "data" -> return if (byteRate > 0) size * 1000L / byteRate else 0L
                }
                raf.seek(next)
            }
            0L
        }
    }
}
