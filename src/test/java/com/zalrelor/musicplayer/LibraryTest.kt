/*
 * Drives the library screen under Robolectric. Each test fills the device library with Track
 * entries, launches the app and waits for the scan. It then clicks through the UI and checks the
 * visible text or the view model's state flows. The private helpers wrap the shared waits so each
 * one names what it waits for. The last test calls three composables' Restart classes by hand,
 * with lambdas that record what they receive.
 */
package com.zalrelor.musicplayer

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.*
import com.zalrelor.musicplayer.data.*
import com.zalrelor.musicplayer.stubs.Host
import com.zalrelor.musicplayer.ui.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

class LibraryTest : AppTest() {
    /**
     * Blocks until the list holds as many titles as tracks were given, so tests start from a
     * finished scan.
     */
    private fun start(vararg t: Track) {
        library(*t)
        launch()
        until("the scan") { titles().size == t.size }
    }

    private fun listed(vararg t: String) = until("titles ${t.toList()}") { titles() == t.toList() }
    /**
     * Compares as a set, so order does not matter, but any extra favourite keeps the wait failing.
     */
    private fun favs(vararg id: Long) = until("favourites ${id.toList()}") { vm.favorites.value == id.toSet() }
    /**
     * row indexes the More options buttons in on-screen order, so 0 is the first song under the
     * current sort.
     */
    private fun more(row: Int, item: String) {
        compose.onAllNodesWithContentDescription("More options")[row].performClick()
        settle()
        click(item)
    }

    @Test
    fun scanAfterGrantingPermissionThenRescanFindsEmptyLibrary() {
        library(Track("Beta", "Bo", seconds = 2.0))
        launch(grant = false)
        // The first answer denies and the second grants. The rationale and its button must appear
        // again after the denial before the scan can run.
        for (g in listOf(false, true)) {
            shown(app.getString(R.string.permission_rationale))
            click("Grant permission")
            Host.answerPermissionPrompt(activity, g)
        }
        listed("Beta")
        shown("Bo · 0:02")
        library()
        tap("Rescan")
        listed()
        shown("No music found")
    }

    @Test
    fun settingsFiltersApplyToTheScan() {
        library(Track("Long", seconds = 30.0), Track("Short"), Track("Voice", folder = "WhatsApp Voice Notes/1"))
        launch()
        listed("Long", "Short")
        // Voice notes are excluded by default, so turning the filter off brings back the third
        // track.
        vm.setExcludeWhatsAppVoiceNotes(false)
        listed("Long", "Short", "Voice")
        vm.setMinTrackDuration(MinTrackDuration.SEC_30)
        // Long is exactly 30 s and stays listed, so the minimum is inclusive.
        listed("Long")
    }

    @Test
    fun searchSortsAndFavouritesFilter() {
        // Plays 1,1,2,3,3,3 give counts 1→2, 2→1, 3→3, with the id itself passed as the second
        // argument too.
        runBlocking { UserDataRepository(app).run { for (id in listOf(1L, 1, 2, 3, 3, 3)) recordPlay(id, id) } }
        start(Track("A", "Ab", "Bx"), Track("B", "Cy", "Ax", seconds = 3.0), Track("C", "Bz", "Cx", seconds = 2.0))
        vm.toggleFavorite(2)
        // Only C has a field matching cX regardless of case (its Cx), so the search is
        // case-insensitive and looks beyond titles.
        compose.onNode(hasSetTextAction()).performTextInput("cX")
        listed("C")
        tap("Clear search")
        // Worked orders: artists Ab, Bz, Cy give ACB; albums Ax, Bx, Cx give BAC; play counts 3,
        // 2, 1 give CAB for most played.
        mapOf("Title" to "ABC", "Artist" to "ACB", "Album" to "BAC", "Duration" to "BCA", "Most played" to "CAB",
            "Recently played" to "CBA").forEach { (label, order) ->
            tap("Sort")
            click(label)
            assertEquals(label, order, titles().joinToString(""))
        }
        click("Favourites")
        listed("B")
    }

    @Test
    fun heartTogglesFavouriteKeptAcrossRestart() {
        start(Track("Song"))
        tap("Add to favourites")
        favs(1)
        restart()
        listed("Song")
        // Id 2 belongs to no song. Tapping the heart removes only id 1, leaving {2}, so unrelated
        // ids survive a removal.
        vm.toggleFavorite(2)
        tap("Remove from favourites")
        favs(2)
    }

    @Test
    @Config(qualifiers = "w320dp-h891dp") // robolectric#8460
    fun rowActionsPlayQueueAndAddToPlaylists() {
        start(Track("A"), Track("B"), Track("C"))
        vm.createPlaylist("Mix")
        repeat(2) { vm.cycleRepeatMode() } // B stays current
        click("B")
        assertEquals("B", vm.currentSong.value?.title)
        // With queue A, B, C and B current, Play next on row 0 inserts A after B, and Add to queue
        // appends A again: A, B, A, C, A.
        more(0, "Play next")
        more(0, "Add to queue")
        assertEquals(listOf("A", "B", "A", "C", "A"), queueTitles())
        more(0, "Add to playlist")
        click("Mix")
        // Row 2 is C, so Road ends up with id 3 while Mix holds A's id 1.
        more(2, "Add to playlist")
        click("New playlist")
        compose.onNodeWithText("Name").performTextInput("Road")
        click("Create")
        until("both playlists") {
            vm.playlists.value.map { it.name to it.songIds } == listOf("Mix" to listOf(1L), "Road" to listOf(3L))
        }
    }

    @Test
    fun tabsOpenGroupDetailsAndFoldersToggleExclusion() {
        val one = Track("One", "Ann", "Red", "Rock", "Disc1")
        start(one, one.copy(title = "Two"), Track("Three", "Bob", "Blue", "Jazz", "Disc2"))
        click("Albums")
        tap("List view")
        click("Red")
        shown("Ann · 2 tracks")
        click("Two")
        // Tapping a song inside the album queues only that album's tracks and starts the one
        // tapped.
        assertEquals(listOf("One", "Two") to "Two", queueTitles() to vm.currentSong.value?.title)
        compose.onAllNodesWithContentDescription("Add to favourites")[0].performClick()
        favs(1)
        click("Shuffle")
        assertEquals(listOf("One", "Two"), queueTitles().sorted())
        tap("Back")
        tap("Grid view")
        mapOf("Artists" to "Bob", "Genres" to "Jazz", "Folders" to "Disc2").forEach { (tab, name) ->
            click(tab)
            click(name)
            click("Play all")
            assertEquals(listOf("Three"), queueTitles())
            tap("Back")
        }
        // The first Exclude is the folder of One and Two, so only Three remains; Include restores
        // all three in title order.
        compose.onAllNodesWithText("Exclude")[0].performClick()
        listed("Three")
        click("Include")
        listed("One", "Three", "Two")
    }

    @Test
    fun restartClassesRerunTheirComposables() {
        start(Track("Solo"))
        val song = vm.allSongs.value[0]
        val got = mutableListOf<Any?>()
        val f = { x: Any? -> got += x }
        val g = { _: Any?, _: Any? -> }
        val n = { got += "n" }
        val p = PaddingValues()
        fun show(r: (Composer?, Int) -> Unit) = activity.setContent { r(currentComposer, 1) }
        show(LibraryContentRestart(LibraryUiState(false, true), "", SortOption.TITLE, false, setOf<Long>(), listOf<Playlist>(),
            f, f, f, f, f, g, g, f, f, n, n, LibraryTab.SONGS, f, LibraryGroups(), true, f, f, f, f, f, f, p, 0, 0, 0, 0))
        click("Grant permission")
        show(LibraryHeaderRestart("", SortOption.TITLE, false, f, f, f, n, LibraryTab.ALBUMS, f, true, f, 0, 0))
        tap("List view")
        show(SongListRestart(listOf(song), setOf<Long>(), f, f, f, f, f, p, Modifier, 0, 0))
        click("Solo")
        // Grant permission fired n, List view passed false and tapping Solo passed the song, in
        // that order.
        assertEquals(listOf("n", false, song), got)
    }
}
