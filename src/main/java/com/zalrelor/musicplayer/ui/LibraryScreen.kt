/*
 * Builds the library screen: a permission prompt, a loading spinner, or a header with search,
 * filters and tabs above the selected tab's content. Songs, albums (as a grid or a list), artists,
 * genres and folders each get their own list, all driven by parameters and reporting through
 * callbacks. Besides the dropdown menus' expanded flags, LibraryScreen remembers only which song
 * the add-to-playlist dialog is for. The restart functions rebuild LibraryScreen, LibraryHeader or
 * SongList from untyped arguments and run it with a given Composer.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.lazy.grid.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.*
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.*
import androidx.compose.ui.unit.dp
import com.zalrelor.musicplayer.*
import com.zalrelor.musicplayer.R
import com.zalrelor.musicplayer.data.*
import com.zalrelor.musicplayer.ui.components.*

private fun trackCount(n: Int) = if (n == 1) "1 track" else "$n tracks"

/** The library: permission prompt, loading, or the header and the selected tab's songs or groups. */
@Composable
fun LibraryScreen(
    uiState: LibraryUiState,
    searchQuery: String,
    sortOption: SortOption,
    showFavoritesOnly: Boolean,
    favorites: Set<Long>,
    playlists: List<Playlist>,
    onSearchChanged: (String) -> Unit,
    onSortSelected: (SortOption) -> Unit,
    onToggleFavoritesFilter: (Boolean) -> Unit,
    onSongClick: (Song) -> Unit,
    onToggleFavorite: (Long) -> Unit,
    onAddToPlaylist: (Playlist, Song) -> Unit,
    onCreatePlaylistWithTrack: (String, Song) -> Unit,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onRequestPermission: () -> Unit,
    onRescan: () -> Unit,
    libraryTab: LibraryTab,
    onTabSelected: (LibraryTab) -> Unit,
    libraryGroups: LibraryGroups,
    albumGridView: Boolean,
    onToggleAlbumViewMode: (Boolean) -> Unit,
    onAlbumClick: (AlbumGroup) -> Unit,
    onArtistClick: (ArtistGroup) -> Unit,
    onGenreClick: (GenreGroup) -> Unit,
    onFolderClick: (FolderGroup) -> Unit,
    onToggleExcludedFolder: (FolderGroup) -> Unit,
    contentPadding: PaddingValues,
) {
    // Holds the song whose Add to playlist item was tapped. While it is non-null the picker dialog
    // below is shown for that song, and only the dialog's onDismiss sets it back to null.
    var pickerSong by remember { mutableStateOf<Song?>(null) }
    Column(Modifier.fillMaxSize().padding(contentPadding)) {
        Text(
            stringResource(R.string.your_library),
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.padding(16.dp),
        )
        // The checks run in order: a needed permission wins over loading, and the header and tabs
        // appear only when neither applies.
        when {
            uiState.permissionRequired -> Message(stringResource(R.string.permission_rationale)) {
                Button(onClick = onRequestPermission) { Text(stringResource(R.string.grant_permission)) }
            }
            uiState.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            else -> {
                LibraryHeader(
                    searchQuery, sortOption, showFavoritesOnly, onSearchChanged, onSortSelected,
                    onToggleFavoritesFilter, onRescan, libraryTab, onTabSelected, albumGridView, onToggleAlbumViewMode,
                )
                when (libraryTab) {
                    // Only the Songs tab shows an empty-library message; the other tabs render an
                    // empty list when they have no groups.
                    LibraryTab.SONGS -> if (uiState.songs.isEmpty()) {
                        Message(stringResource(R.string.empty_library_title)) {
                            Text(stringResource(R.string.empty_library_subtitle), textAlign = TextAlign.Center)
                        }
                    } else {
                        // Add to playlist from a row does not call onAddToPlaylist directly. It
                        // stores the song in pickerSong so the user can first pick an existing
                        // playlist or create a new one.
                        SongList(
                            uiState.songs, favorites, onSongClick, onToggleFavorite, onPlayNext, onAddToQueue,
                            onAddToPlaylist = { pickerSong = it },
                        )
                    }
                    // albumGridView selects the square-art grid; otherwise albums are a
                    // single-column list with 48dp art.
                    LibraryTab.ALBUMS -> if (albumGridView) AlbumGrid(libraryGroups.albums, onAlbumClick) else {
                        LazyColumn {
                            items(libraryGroups.albums) { album ->
                                ListItem(
                                    headlineContent = { Text(album.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                                    supportingContent = { Text(album.artist, maxLines = 1) },
                                    leadingContent = { AlbumArt(album.artUri, Modifier.size(48.dp)) },
                                    modifier = Modifier.clickable { onAlbumClick(album) },
                                )
                            }
                        }
                    }
                    // Artists and genres share GroupList, which is told how to read a name and a
                    // song count from each group.
                    LibraryTab.ARTISTS -> GroupList(libraryGroups.artists, { it.name }, { it.songs.size }, onArtistClick)
                    LibraryTab.GENRES -> GroupList(libraryGroups.genres, { it.name }, { it.songs.size }, onGenreClick)
                    // Folders get their own list because each row also carries an exclude toggle.
                    LibraryTab.FOLDERS -> FolderList(libraryGroups.folders, onFolderClick, onToggleExcludedFolder)
                }
            }
        }
    }
    // Picking an existing playlist and creating a new one both receive the song captured in
    // pickerSong.
    pickerSong?.let { song ->
        PlaylistPickerDialog(
            playlists = playlists,
            onPick = { onAddToPlaylist(it, song) },
            onCreate = { onCreatePlaylistWithTrack(it, song) },
            onDismiss = { pickerSong = null },
        )
    }
}

/**
 * Centres a title and the given content on the full screen with 16dp between them; it serves both
 * the permission prompt and the empty library.
 */
@Composable
private fun Message(title: String, content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        content()
    }
}

@Composable
private fun AlbumGrid(albums: List<AlbumGroup>, onAlbumClick: (AlbumGroup) -> Unit) {
    // Adaptive(140.dp) fits as many columns as leave each at least 140dp wide, and never fewer
    // than one. For example, 336dp of width with 12dp gaps gives (336 + 12) / (140 + 12) = 2
    // columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(140.dp),
        contentPadding = PaddingValues(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(albums) { album ->
            Column(Modifier.clickable { onAlbumClick(album) }) {
                // aspectRatio(1f) makes each cover a square as wide as its column.
                AlbumArt(album.artUri, Modifier.fillMaxWidth().aspectRatio(1f))
                Text(album.name, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    album.artist,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Generic over the group type, so the caller supplies readers for the name and track count along
 * with the click handler. Counts are worded through trackCount, so 1 gives "1 track" and 3 gives
 * "3 tracks".
 */
@Composable
private fun <T> GroupList(groups: List<T>, name: (T) -> String, count: (T) -> Int, onClick: (T) -> Unit) {
    LazyColumn {
        items(groups) { group ->
            ListItem(
                headlineContent = { Text(name(group), maxLines = 1, overflow = TextOverflow.Ellipsis) },
                supportingContent = { Text(trackCount(count(group))) },
                modifier = Modifier.clickable { onClick(group) },
            )
        }
    }
}

/**
 * Excluded folders are drawn at half opacity and their row no longer opens the folder. The
 * Include/Exclude button has its own click handler, so an exclusion can still be undone.
 */
@Composable
private fun FolderList(folders: List<FolderGroup>, onClick: (FolderGroup) -> Unit, onToggleExcluded: (FolderGroup) -> Unit) {
    LazyColumn {
        items(folders) { folder ->
            ListItem(
                headlineContent = { Text(folder.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                supportingContent = {
                    Text("${folder.path} · ${trackCount(folder.songCount)}", maxLines = 2, overflow = TextOverflow.Ellipsis)
                },
                trailingContent = {
                    TextButton(onClick = { onToggleExcluded(folder) }) { Text(if (folder.excluded) "Include" else "Exclude") }
                },
                modifier = Modifier
                    .clickable(enabled = !folder.excluded) { onClick(folder) }
                    .alpha(if (folder.excluded) 0.5f else 1f),
            )
        }
    }
}

/**
 * Runs LibraryScreen with the given composer after casting each untyped argument back to the type
 * LibraryScreen expects. The changed, changed1, changed2 and defaults flags are never read, and
 * only force is passed on; a null composer throws a NullPointerException at the !! call.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
fun restartLibraryContent(
    uiState: LibraryUiState, searchQuery: String, sortOption: SortOption, showFavoritesOnly: Boolean,
    favorites: Set<*>, playlists: List<*>,
    onSearchChanged: Function1<*, *>, onSortSelected: Function1<*, *>, onToggleFavoritesFilter: Function1<*, *>,
    onSongClick: Function1<*, *>, onToggleFavorite: Function1<*, *>,
    onAddToPlaylist: Function2<*, *, *>, onCreatePlaylistWithTrack: Function2<*, *, *>,
    onPlayNext: Function1<*, *>, onAddToQueue: Function1<*, *>, onRequestPermission: Function0<*>, onRescan: Function0<*>,
    libraryTab: LibraryTab, onTabSelected: Function1<*, *>, libraryGroups: LibraryGroups,
    albumGridView: Boolean, onToggleAlbumViewMode: Function1<*, *>,
    onAlbumClick: Function1<*, *>, onArtistClick: Function1<*, *>, onGenreClick: Function1<*, *>,
    onFolderClick: Function1<*, *>, onToggleExcludedFolder: Function1<*, *>, contentPadding: PaddingValues,
    changed: Int, changed1: Int, changed2: Int, defaults: Int, composer: Composer?, force: Int,
) {
    // The call is wrapped in a composable lambda, which is then cast to a function taking a
    // Composer and an Int and invoked directly with composer and force.
    val content: @Composable () -> Unit = {
        LibraryScreen(
            uiState, searchQuery, sortOption, showFavoritesOnly, favorites as Set<Long>, playlists as List<Playlist>,
            onSearchChanged as (String) -> Unit, onSortSelected as (SortOption) -> Unit,
            onToggleFavoritesFilter as (Boolean) -> Unit, onSongClick as (Song) -> Unit, onToggleFavorite as (Long) -> Unit,
            onAddToPlaylist as (Playlist, Song) -> Unit, onCreatePlaylistWithTrack as (String, Song) -> Unit,
            onPlayNext as (Song) -> Unit, onAddToQueue as (Song) -> Unit,
            onRequestPermission as () -> Unit, onRescan as () -> Unit,
            libraryTab, onTabSelected as (LibraryTab) -> Unit, libraryGroups,
            albumGridView, onToggleAlbumViewMode as (Boolean) -> Unit,
            onAlbumClick as (AlbumGroup) -> Unit, onArtistClick as (ArtistGroup) -> Unit, onGenreClick as (GenreGroup) -> Unit,
            onFolderClick as (FolderGroup) -> Unit, onToggleExcludedFolder as (FolderGroup) -> Unit, contentPadding,
        )
    }
    (content as (Composer, Int) -> Unit).invoke(composer!!, force)
}

/** Search, sort, favourites filter, rescan and the tabs; the filter and view callbacks receive the new value. */
@Composable
internal fun LibraryHeader(
    query: String,
    sortOption: SortOption,
    showFavoritesOnly: Boolean,
    onSearchChanged: (String) -> Unit,
    onSortSelected: (SortOption) -> Unit,
    onToggleFavoritesFilter: (Boolean) -> Unit,
    onRescan: () -> Unit,
    libraryTab: LibraryTab,
    onTabSelected: (LibraryTab) -> Unit,
    albumGridView: Boolean,
    onToggleAlbumViewMode: (Boolean) -> Unit,
) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 16.dp)) {
            // weight(1f) gives the search field all the width the rescan button leaves.
            Surface(
                shape = RoundedCornerShape(24.dp),
                color = MaterialTheme.colorScheme.surfaceVariant,
                modifier = Modifier.weight(1f),
            ) {
                // BasicTextField draws no chrome of its own; the decoration built from query and
                // onSearchChanged wraps the inner text field.
                BasicTextField(
                    value = query,
                    onValueChange = onSearchChanged,
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface),
                    cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                    modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
                    decorationBox = { inner -> CompactSearchFieldDecoration(query, onSearchChanged)(inner) },
                )
            }
            IconButton(onClick = onRescan) { Icon(Icons.Filled.Refresh, contentDescription = "Rescan") }
        }
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 16.dp)) {
            // The chip passes the negated current flag, so onToggleFavoritesFilter receives the
            // value to switch to rather than a toggle event.
            FilterChip(
                selected = showFavoritesOnly,
                onClick = { onToggleFavoritesFilter(!showFavoritesOnly) },
                label = { Text("Favourites") },
            )
            Spacer(Modifier.weight(1f))
            // The view toggle appears only on the Albums tab. Its icon shows the mode a tap
            // switches to, so the list icon appears while the grid is shown.
            if (libraryTab == LibraryTab.ALBUMS) {
                IconButton(onClick = { onToggleAlbumViewMode(!albumGridView) }) {
                    if (albumGridView) {
                        Icon(Icons.AutoMirrored.Filled.ViewList, contentDescription = "List view")
                    } else {
                        Icon(Icons.Filled.GridView, contentDescription = "Grid view")
                    }
                }
            }
            SortMenu(sortOption, onSortSelected)
        }
        // selectedTabIndex uses the tab's ordinal, which lines up because the tabs are emitted
        // from LibraryTab.entries in declaration order.
        ScrollableTabRow(selectedTabIndex = libraryTab.ordinal, edgePadding = 16.dp) {
            LibraryTab.entries.forEach { tab ->
                Tab(selected = tab == libraryTab, onClick = { onTabSelected(tab) }, text = { Text(tab.label) })
            }
        }
    }
}

/**
 * Keeps only its own expanded flag. Choosing an option closes the menu before reporting the
 * choice, and a check mark sits on the current sortOption.
 */
@Composable
private fun SortMenu(sortOption: SortOption, onSortSelected: (SortOption) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { expanded = true }) { Icon(Icons.AutoMirrored.Filled.Sort, contentDescription = "Sort") }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            SortOption.entries.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.label) },
                    onClick = { expanded = false; onSortSelected(option) },
                    trailingIcon = {
                        if (option == sortOption) Icon(Icons.Filled.Check, contentDescription = "Selected")
                    },
                )
            }
        }
    }
}

/** Reruns the composable with [composer]; the changed and defaults flags are ignored. */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
fun restartLibraryHeader(
    query: String, sortOption: SortOption, showFavoritesOnly: Boolean,
    onSearchChanged: Function1<*, *>, onSortSelected: Function1<*, *>, onToggleFavoritesFilter: Function1<*, *>,
    onRescan: Function0<*>, libraryTab: LibraryTab, onTabSelected: Function1<*, *>,
    albumGridView: Boolean, onToggleAlbumViewMode: Function1<*, *>,
    changed: Int, defaults: Int, composer: Composer?, force: Int,
) {
    // As in restartLibraryContent, the call is wrapped in a composable lambda that is cast to a
    // Composer and Int function and run with force; a null composer throws.
    val content: @Composable () -> Unit = {
        LibraryHeader(
            query, sortOption, showFavoritesOnly, onSearchChanged as (String) -> Unit,
            onSortSelected as (SortOption) -> Unit, onToggleFavoritesFilter as (Boolean) -> Unit, onRescan as () -> Unit,
            libraryTab, onTabSelected as (LibraryTab) -> Unit, albumGridView, onToggleAlbumViewMode as (Boolean) -> Unit,
        )
    }
    (content as (Composer, Int) -> Unit).invoke(composer!!, force)
}

/** Songs with a favourite heart and a "More options" menu: play next, add to queue, add to playlist. */
@Composable
fun SongList(
    songs: List<Song>,
    favorites: Set<Long>,
    onSongClick: (Song) -> Unit,
    onToggleFavorite: (Long) -> Unit,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onAddToPlaylist: (Song) -> Unit,
    contentPadding: PaddingValues = PaddingValues(),
    modifier: Modifier = Modifier,
) {
    // contentPadding and modifier go straight to the LazyColumn, and both default to empty values.
    LazyColumn(modifier = modifier, contentPadding = contentPadding) {
        // Each row binds its callbacks to its own song, so the heart reports that song's id and
        // each menu item reports the song itself.
        items(songs) { song ->
            SongRow(
                song = song,
                onClick = { onSongClick(song) },
                isFavorite = song.id in favorites,
                onToggleFavorite = { onToggleFavorite(song.id) },
                trailing = {
                    SongMenu(
                        onPlayNext = { onPlayNext(song) },
                        onAddToQueue = { onAddToQueue(song) },
                        onAddToPlaylist = { onAddToPlaylist(song) },
                    )
                },
            )
        }
    }
}

@Composable
private fun SongMenu(onPlayNext: () -> Unit, onAddToQueue: () -> Unit, onAddToPlaylist: () -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { expanded = true }) { Icon(Icons.Filled.MoreVert, contentDescription = "More options") }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The three labels are paired with their actions, and each menu item closes the menu
            // before running its action.
            listOf("Play next" to onPlayNext, "Add to queue" to onAddToQueue, "Add to playlist" to onAddToPlaylist)
                .forEach { (label, action) ->
                    DropdownMenuItem(text = { Text(label) }, onClick = { expanded = false; action() })
                }
        }
    }
}

/** Reruns the composable with [composer]; the changed and defaults flags are ignored. */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
fun restartSongList(
    songs: List<*>, favorites: Set<*>, onSongClick: Function1<*, *>, onToggleFavorite: Function1<*, *>,
    onPlayNext: Function1<*, *>, onAddToQueue: Function1<*, *>, onAddToPlaylist: Function1<*, *>,
    contentPadding: PaddingValues, modifier: Modifier, changed: Int, defaults: Int, composer: Composer?, force: Int,
) {
    // Works like the other restart functions: the untyped arguments are cast back, and SongList
    // runs inside a composable lambda invoked with composer and force.
    val content: @Composable () -> Unit = {
        SongList(
            songs as List<Song>, favorites as Set<Long>, onSongClick as (Song) -> Unit, onToggleFavorite as (Long) -> Unit,
            onPlayNext as (Song) -> Unit, onAddToQueue as (Song) -> Unit, onAddToPlaylist as (Song) -> Unit,
            contentPadding, modifier,
        )
    }
    (content as (Composer, Int) -> Unit).invoke(composer!!, force)
}
