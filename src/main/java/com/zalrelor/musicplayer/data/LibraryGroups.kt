package com.zalrelor.musicplayer.data

import android.net.Uri

data class AlbumGroup(val id: Long, val name: String, val artist: String, val artUri: Uri?, val songs: List<Song>)

data class ArtistGroup(val id: Long, val name: String, val songs: List<Song>)

data class GenreGroup(val name: String, val songs: List<Song>)

/** A folder of the scan; an excluded folder stays listed so it can be included again. */
data class FolderGroup(val path: String, val name: String, val songCount: Int, val excluded: Boolean)

data class LibraryGroups(
    val albums: List<AlbumGroup> = emptyList(),
    val artists: List<ArtistGroup> = emptyList(),
    val genres: List<GenreGroup> = emptyList(),
    val folders: List<FolderGroup> = emptyList(),
)

/**
 * Albums, artists and genres come from the songs the library shows; folders from every scanned
 * song, each marked with whether it is in [excludedFolders].
 */
fun buildLibraryGroups(songs: List<Song>, scanned: List<Song>, excludedFolders: Set<String>) = LibraryGroups(
    albums = songs.groupBy { it.albumId }.map { (id, s) -> AlbumGroup(id, s[0].album, s[0].artist, s[0].albumArtUri, s) }
        .sortedBy { it.name.lowercase() },
    artists = songs.groupBy { it.artistId }.map { (id, s) -> ArtistGroup(id, s[0].artist, s) }
        .sortedBy { it.name.lowercase() },
    genres = songs.filter { it.genre.isNotBlank() }.groupBy { it.genre }.map { (name, s) -> GenreGroup(name, s) }
        .sortedBy { it.name.lowercase() },
    folders = scanned.groupBy { it.folderPath }
        .map { (path, s) -> FolderGroup(path, s[0].folderName, s.size, path in excludedFolders) }
        .sortedBy { it.name.lowercase() },
)
