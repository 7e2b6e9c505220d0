package com.zalrelor.musicplayer

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.*
import androidx.datastore.preferences.core.*
import com.zalrelor.musicplayer.data.*
import com.zalrelor.musicplayer.data.LibraryTab.*
import com.zalrelor.musicplayer.data.SortOption.TITLE
import com.zalrelor.musicplayer.data.UserDataRepository.Keys
import com.zalrelor.musicplayer.stubs.Host
import com.zalrelor.musicplayer.ui.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

class LibraryTest : AppTest() {
    private fun str(id: Int) = app.getString(id)
    private fun scanned(n: Int) = until("the scan") { titles().size == n }
    private fun store(vararg kv: Preferences.Pair<*>) = runBlocking { UserDataRepository(app).dataStore.edit { it.putAll(*kv) } }
    private fun more(row: Int, item: String) {
        compose.onAllNodesWithContentDescription("More options")[row].performClick()
        settle()
        click(item)
    }

    @Test
    fun scanAfterGrantingPermissionThenRescanFindsEmptyLibrary() {
        library(Track("Beta", "Bo", "Ba", seconds = 2.0))
        launch(grant = false)
        shown(str(R.string.your_library))
        shown(str(R.string.permission_rationale))
        click(str(R.string.grant_permission))
        Host.answerPermissionPrompt(activity, true)
        scanned(1)
        shown("Bo · 0:02")
        val s = vm.libraryUiState.value.songs[0]
        assertEquals(listOf("Ba", 2000L, "content://media/external/audio/albumart/1"),
            listOf(s.album, s.durationMs, s.albumArtUri.toString()))
        library()
        tap("Rescan")
        until("the rescan") { titles().isEmpty() }
        shown(str(R.string.empty_library_title))
        shown(str(R.string.empty_library_subtitle))
    }

    @Test
    fun settingsFiltersApplyToTheScan() {
        library(Track("Long", seconds = 30.0), Track("Short"), Track("Voice", folder = "WhatsApp Voice Notes/202401"))
        launch()
        until("voice notes excluded") { titles() == listOf("Long", "Short") }
        vm.setExcludeWhatsAppVoiceNotes(false)
        until("voice notes kept") { titles() == listOf("Long", "Short", "Voice") }
        vm.setMinTrackDuration(MinTrackDuration.SEC_30)
        until("30 s minimum") { titles() == listOf("Long") }
    }

    @Test
    fun searchSortsAndFavouritesFilter() {
        library(Track("Alpha", "Ab", "Bx"), Track("Bravo", "Cy", "Ax", seconds = 3.0), Track("Charlie", "Bz", "Cx", seconds = 2.0))
        store(Keys.PLAY_COUNTS to """{"3":5,"1":2}""", Keys.LAST_PLAYED to """{"3":300,"2":200}""", Keys.FAVORITES to "[2]")
        launch()
        scanned(3)
        compose.onNode(hasSetTextAction()).performTextInput("cX")
        settle()
        assertEquals(listOf("Charlie"), titles())
        tap("Clear search")
        listOf("Title" to "ABC", "Artist" to "ACB", "Album" to "BAC", "Duration" to "BCA", "Most played" to "CAB",
            "Recently played" to "CBA").forEach { (label, order) ->
            tap("Sort")
            click(label)
            assertEquals(label, order, titles().joinToString("") { it.take(1) })
        }
        click("Favourites")
        assertEquals(listOf("Bravo"), titles())
    }

    @Test
    fun heartTogglesFavouriteKeptAcrossRestart() {
        library(Track("Song"))
        launch()
        scanned(1)
        tap("Add to favourites")
        until("the favourite") { vm.favorites.value == setOf(1L) }
        restart()
        scanned(1)
        tap("Remove from favourites")
        until("no favourite") { vm.favorites.value.isEmpty() }
    }

    @Test
    @Config(qualifiers = "w320dp-h891dp") // robolectric#8460: dialog text fields never idle when wider
    fun rowActionsPlayQueueAndAddToPlaylists() {
        library(Track("A"), Track("B"), Track("C"))
        store(Keys.PLAYLISTS to """[{"id":"7","name":"Mix"}]""")
        launch()
        scanned(3)
        repeat(2) { vm.cycleRepeatMode() } // B stays current
        click("B")
        assertEquals(listOf("A", "B", "C") to "B", queueTitles() to vm.currentSong.value?.title)
        more(0, "Play next")
        more(0, "Add to queue")
        assertEquals(listOf("A", "B", "A", "C", "A"), queueTitles())
        more(0, "Add to playlist")
        click("Mix")
        until("added to Mix") { vm.playlists.value.single().songIds == listOf(1L) }
        more(2, "Add to playlist")
        click("New playlist")
        compose.onNodeWithText("Name").performTextInput("Road")
        click("Create")
        until("Road made") { vm.playlists.value.last().let { it.name == "Road" && it.songIds == listOf(3L) } }
    }

    @Test
    fun tabsOpenGroupDetailsAndFoldersToggleExclusion() {
        val dir = library(Track("One", "Ann", "Red", "Rock", "Disc1"), Track("Two", "Ann", "Red", "Rock", "Disc1"),
            Track("Three", "Bob", "Blue", "Jazz", "Disc2"))
        launch()
        scanned(3)
        click("Albums")
        tap("List view")
        click("Red")
        shown("Ann · 2 tracks")
        click("Two")
        assertEquals(listOf("One", "Two") to "Two", queueTitles() to vm.currentSong.value?.title)
        compose.onAllNodesWithContentDescription("Add to favourites")[0].performClick()
        until("favourite") { vm.favorites.value == setOf(1L) }
        click("Shuffle")
        assertEquals(listOf("One", "Two"), queueTitles().sorted())
        tap("Back")
        tap("Grid view")
        val disc2 = dir.resolve("Disc2").absolutePath
        listOf("Artists" to "Bob", "Genres" to "Jazz", "Folders" to "Disc2").forEach { (tab, name) ->
            click(tab)
            click(name)
            shown(if (tab == "Folders") disc2 else "1 track")
            click("Play all")
            assertEquals(listOf("Three"), queueTitles())
            tap("Back")
        }
        compose.onAllNodesWithText("Exclude")[0].performClick()
        until("Disc1 excluded") { titles() == listOf("Three") && vm.libraryGroups.value.albums.size == 1 }
        click("Include")
        scanned(3)
    }

    @Test
    fun restartClassesRerunTheirComposables() {
        library(Track("Solo"))
        launch()
        scanned(1)
        val song = vm.allSongs.value[0]
        val got = mutableListOf<Any?>()
        val f: (Any?) -> Unit = { got += it }
        val g: (Any?, Any?) -> Unit = { a, _ -> got += a }
        val n = { got += "n" }
        val p = PaddingValues()
        fun show(r: (Composer?, Int) -> Unit) {
            activity.setContent { r(currentComposer, 1) }
            settle()
        }
        show(LibraryContentRestart(LibraryUiState(false, true), "", TITLE, false, setOf<Long>(), listOf<Playlist>(),
            f, f, f, f, f, g, g, f, f, n, n, SONGS, f, LibraryGroups(), true, f, f, f, f, f, f, p, 0, 0, 0, 0))
        click(str(R.string.grant_permission))
        show(LibraryHeaderRestart("", TITLE, false, f, f, f, n, ALBUMS, f, true, f, 0, 0))
        tap("List view")
        show(SongListRestart(listOf(song), setOf<Long>(), f, f, f, f, f, p, Modifier, 0, 0))
        click("Solo")
        assertEquals(listOf("n", false, song), got)
    }
}
