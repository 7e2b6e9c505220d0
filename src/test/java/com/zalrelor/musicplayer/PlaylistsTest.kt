package com.zalrelor.musicplayer

import android.net.Uri
import androidx.compose.ui.test.*
import com.zalrelor.musicplayer.data.*
import com.zalrelor.musicplayer.data.SmartPlaylist.*
import com.zalrelor.musicplayer.stubs.MediaStoreStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import java.io.File

/** Dialogs with a text field never idle under Robolectric on screens wider than 320dp. */
@Config(qualifiers = "w320dp-h891dp")
class PlaylistsTest : AppTest() {
    private fun start(vararg titles: String) {
        library(*titles.map { Track(it) }.toTypedArray())
        launch()
        until("the scan") { titles().size == titles.size }
    }

    /** A list row holding both texts. */
    private fun row(title: String, count: String) = compose.onNode(hasText(title) and hasText(count)).assertExists()

    private fun name(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)

    @Test
    fun playlistsScreenShowsSmartListsPlaysOneAndCreatesAPlaylist() {
        start("Alpha", "Beta")
        vm.toggleFavorite(2)
        until("the favourite") { vm.favorites.value == setOf(2L) }
        click("Playlists")
        compose.onAllNodesWithText("Playlists").assertCountEquals(2)
        row("Favourites", "1 songs")
        row("Most played", "0 songs")
        click("Favourites")
        until("favourites play") { queueTitles() == listOf("Beta") }
        click("New playlist")
        name("Road trip")
        click("Create")
        until("the new playlist") { vm.playlists.value.map { it.name } == listOf("Road trip") }
        row("Road trip", "0 songs")
    }

    @Test
    fun playlistDetailPlaysRemovesRenamesAndDeletes() {
        runBlocking { UserDataRepository(app).updatePlaylists { listOf(Playlist("1", "Mix", listOf(3, 1))) } }
        library(Track("Alpha"), Track("Beta"), Track("Gamma", seconds = 300.0))
        launch()
        until("the scan") { titles().size == 3 }
        click("Playlists")
        click("Mix")
        click("Alpha")
        // A start from the long Gamma would not reach Alpha yet.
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
        shown("No playlists yet")
    }

    @Test
    fun nowPlayingAddsTheSongAndTheQueueIsSavedAsAPlaylist() {
        start("Alpha", "Beta")
        vm.createPlaylist("Mix")
        click("Beta") // the last song, where the player stays
        click("Playlists")
        click("Artist") // the mini player opens Now Playing
        tap("Add to playlist")
        click("Mix")
        until("Beta in Mix") { vm.playlists.value.single().songIds == listOf(2L) }
        click("Playlists")
        click("Save queue")
        name("Queue")
        click("Save")
        until("the saved queue") { vm.playlists.value.size == 2 }
        row("Queue", "2 songs")
        row("Mix", "1 songs")
    }

    @Test
    fun playlistsOutliveARestartWithoutSongsGoneFromTheLibrary() {
        val dir = library(Track("Alpha"), Track("Beta"), Track("Gamma"))
        launch()
        until("the scan") { titles().size == 3 }
        click("Alpha")
        vm.saveQueueAsPlaylist("Mix")
        until("the saved queue") { vm.playlists.value.isNotEmpty() }
        File(dir, "Music/Gamma.wav").delete()
        MediaStoreStub.install(dir)
        restart()
        until("the new scan") { titles() == listOf("Alpha", "Beta") }
        assertEquals(listOf("Alpha", "Beta"), vm.songsForPlaylist(vm.playlists.value.single()).map { it.title })
        click("Playlists")
        row("Mix", "2 songs")
    }

    @Test
    fun smartPlaylistsKeepTheirOrderAndLimit() {
        val songs = (1L..30).map { Song(it, "", "", "", 1, 0, 0, "", "", "", Uri.EMPTY, null) }
        val counts = songs.associate { it.id to (it.id % 30).toInt() }
        val last = songs.associate { it.id to 31 - it.id } - 1L
        fun ids(p: SmartPlaylist) = resolveSmartPlaylist(p, songs, counts, last, setOf(9L, 4L)).map { it.id }
        assertEquals(listOf(4L, 9L), ids(FAVORITES))
        assertEquals((29L downTo 5).toList(), ids(MOST_PLAYED))
        assertEquals((2L..26).toList(), ids(RECENTLY_PLAYED))
    }
}
