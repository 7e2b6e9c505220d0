/*
 * Tests user and smart playlists through the Playlists screen, its detail screen, Now Playing and
 * a restart. Results are checked via the view model's stored song ids. The last test calls
 * resolveSmartPlaylist directly on thirty built songs to fix its ordering and size limit.
 */
package com.zalrelor.musicplayer

import android.net.Uri
import androidx.compose.ui.test.*
import com.zalrelor.musicplayer.data.*
import com.zalrelor.musicplayer.data.SmartPlaylist.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "w320dp-h891dp") // robolectric#8460: text field dialogs hang when wider
class PlaylistsTest : AppTest() {
    private fun start(vararg t: String) {
        library(*t.map(::Track).toTypedArray())
        launch()
        until("the scan") { titles().size == t.size }
    }

    /**
     * Matches a single node carrying both texts, such as a row's name and its song count.
     */
    private fun row(t: String, n: String) = compose.onNode(hasText(t) and hasText(n)).assertExists()
    private fun name(t: String) = compose.onNode(hasSetTextAction()).performTextReplacement(t)

    @Test
    fun playlistsScreenShowsSmartListsPlaysOneAndCreatesAPlaylist() {
        start("Alpha", "Beta")
        vm.toggleFavorite(2)
        until("the favourite") { 2L in vm.favorites.value }
        click("Playlists")
        // Beta, id 2, is the only favourite, so the row reads 1 songs and playing the list queues
        // Beta alone.
        row("Favourites", "1 songs")
        click("Favourites")
        until("favourites play") { queueTitles() == listOf("Beta") }
        click("New playlist")
        name("Road trip")
        click("Create")
        until("Road trip") { vm.playlists.value.any() }
        row("Road trip", "0 songs")
    }

    @Test
    fun playlistDetailPlaysRemovesRenamesAndDeletes() {
        // Stores Mix with Gamma's id 2 ahead of Alpha's id 1, so the detail plays in stored order
        // rather than title order.
        runBlocking { UserDataRepository(app).updatePlaylists { listOf(Playlist("1", "Mix", listOf(2, 1))) } }
        start("Alpha", "Gamma")
        repeat(2) { vm.cycleRepeatMode() } // a start from Gamma would stay there
        click("Playlists")
        click("Mix")
        click("Alpha")
        assertEquals(listOf("Gamma", "Alpha") to "Alpha", queueTitles() to vm.currentSong.value?.title)
        compose.onAllNodesWithContentDescription("Remove from playlist")[0].performClick()
        until("the removal") { vm.playlists.value[0].songIds == listOf(1L) }
        click("Play all")
        until("play all") { queueTitles() == listOf("Alpha") }
        tap("Rename")
        name("Chill")
        click("Rename")
        until("the new name") { vm.playlists.value[0].name == "Chill" }
        tap("Delete playlist")
        click("Delete")
        until("the deletion") { vm.playlists.value.isEmpty() }
    }

    @Test
    fun nowPlayingAddsTheSongAndTheQueueIsSavedAsAPlaylist() {
        start("Alpha", "Beta")
        vm.createPlaylist("Mix")
        click("Beta") // the last song, so it stays
        click("Playlists")
        click("Artist") // opens Now Playing
        tap("Add to playlist")
        click("Mix")
        click("Playlists")
        click("Save queue")
        name("Queue")
        click("Save")
        // Mix receives Beta (2), and the saved queue keeps both songs in queue order.
        until("both playlists") { vm.playlists.value.map { it.songIds } == listOf(listOf(2L), listOf(1L, 2L)) }
    }

    @Test
    fun playlistsOutliveARestartWithoutSongsGoneFromTheLibrary() {
        start("Alpha", "Beta", "Gamma")
        click("Alpha")
        vm.saveQueueAsPlaylist("Mix")
        until("the saved queue") { vm.playlists.value.isNotEmpty() }
        library(Track("Alpha"), Track("Beta"))
        restart()
        until("the new scan") { titles().size == 2 }
        click("Playlists")
        // Gamma has left the library, so the saved three-song queue counts two songs after the
        // restart.
        row("Mix", "2 songs")
    }

    @Test
    fun smartPlaylistsKeepTheirOrderAndLimit() {
        val songs = (1L..30).map { Song(it, "", "", "", 1, 0, 0, "", "", "", Uri.EMPTY, null) }
        // Counts are id mod 30, so song 30 has zero. Last-played values fall as ids rise, and song
        // 1 has no entry at all.
        val counts = songs.associate { it.id to (it.id % 30).toInt() }
        val last = songs.associate { it.id to 31 - it.id } - 1L
        fun ids(p: SmartPlaylist) = resolveSmartPlaylist(p, songs, counts, last, setOf(9L, 4L)).map { it.id }
        // Favourites follow the song list's order, 4 before 9, not the order the set was given.
        assertEquals(listOf(4L, 9L), ids(FAVORITES))
        // Most played keeps the 25 highest counts, 29 down to 5.
        assertEquals((29L downTo 5).toList(), ids(MOST_PLAYED))
        // Recently played starts from the largest value at id 2, leaves out never-played id 1 and
        // also stops at 25 songs.
        assertEquals((2L..26).toList(), ids(RECENTLY_PLAYED))
    }
}
